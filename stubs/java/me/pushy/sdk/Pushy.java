// Stand-in for me.pushy.sdk.Pushy (the Pushy SDK is not served by any registry). register() makes
// a random device token once and keeps it in SharedPreferences; no push service is contacted.
// Pushes reach the app as the broadcast its PushReceiver listens for.
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import me.pushy.sdk.model.PushyDeviceCredentials;
import me.pushy.sdk.util.exceptions.PushyException;

public class Pushy {

    private static final String PREFERENCES = "pushy_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Pushy() {
    }

    public static void listen(Context context) {
    }

    public static synchronized String register(Context context) throws PushyException {
        if (context == null) {
            throw new PushyException("Please provide a valid Context.");
        }
        PushyDeviceCredentials credentials = getDeviceCredentials(context);
        if (credentials != null) {
            return credentials.token;
        }
        String token = randomHex(11);
        preferences(context).edit().putString(KEY_TOKEN, token).commit();
        return token;
    }

    /** The stored credentials, or null before register. */
    public static PushyDeviceCredentials getDeviceCredentials(Context context) {
        String token = preferences(context).getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        return new PushyDeviceCredentials(token);
    }

    private static SharedPreferences preferences(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
