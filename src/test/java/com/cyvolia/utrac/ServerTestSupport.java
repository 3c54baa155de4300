package com.cyvolia.utrac;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helpers shared by the job tests: wait for Parse's background calls while running the main looper,
 * and read or prepare server data (SMS outbox, fixtures) over the stand-in server's REST API with its master key.
 */
public abstract class ServerTestSupport {
    /** The stand-in server's master key (stubs/parse-server); fixtures only. */
    private static final String MASTER_KEY = "utrac-master-key";

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work settle for a while, running the main looper. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A REST call with the master key; path relative to the server URL setting, e.g. "classes/SmsOutbox". */
    protected static JSONObject master(String method, String path, JSONObject body) throws Exception {
        URL url = new URL(context().getString(R.string.parse_server_url) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", context().getString(R.string.parse_app_id));
        c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new JSONObject(buf.toString("UTF-8"));
    }

    protected static JSONObject find(String className, JSONObject where) throws Exception {
        return master("GET", "classes/" + className + "?order=-createdAt&where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null);
    }

    /** The newest SMS code the server put in its outbox for that phone, as a user would read it. */
    protected static String smsCodeFor(String phone) throws Exception {
        JSONObject rows = find("SmsOutbox", new JSONObject().put("phone", phone));
        return String.valueOf(rows.getJSONArray("results").getJSONObject(0).getInt("code"));
    }

    /**
     * A verified buyer signed in the way the app leaves one after sign-up: a Parse session for
     * username = password = "+962" number, and the stored User marked verified.
     */
    protected static ParseUser signedInBuyer() throws Exception {
        ((App) context()).initializeApp("jordan");
        String phone = "+962" + newLocalNumber();
        ParseUser user = new ParseUser();
        user.setUsername(phone);
        user.setPassword(phone);
        user.put("type", "Buyer");
        user.put("phone", phone);
        user.put("nickname", "Test Buyer");
        user.signUp();
        User stored = new User();
        stored.setNum(phone);
        stored.setUsername(phone);
        stored.setPassword(phone);
        stored.setNickname("Test Buyer");
        stored.setVerified(true);
        UserPreferences.setLoggedInUser(context(), stored);
        return user;
    }

    /** A fresh Jordanian mobile number for a test user. */
    protected static String newLocalNumber() {
        return "79" + String.format("%07d", (System.nanoTime() / 1000) % 10000000);
    }
}
