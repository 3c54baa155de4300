/*
 * Each test signs in a buyer, then clears the in-memory User so BuyerProfileActivity has to
 * rebuild it from stored preferences, as after a restart. It then works the screen through its
 * views and checks the outcome in two places: the server's _User row, read fresh with master, and
 * the user kept by UserPreferences. One test covers the name field, a refused blank save and then
 * a real one. The other sends a written PNG back through the activity-result path, waits for the
 * preview, saves, and inspects the uploaded file. Saves finish asynchronously, so each check of
 * server data waits for the success toast first.
 */
package com.cyvolia.utrac.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.BuyerProfileActivity;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** The profile screen, after a restart, shows and saves the name (blank refused) and uploads a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTestSupport {

    /**
     * Fetches the row from the server on every call, so assertions see what was actually saved,
     * not what the client's cached ParseUser holds.
     */
    private static JSONObject serverUser(ParseUser buyer) throws Exception {
        return master("GET", "classes/_User/" + buyer.getObjectId(), null);
    }

    private static BuyerProfileActivity openProfile() throws Exception {
        ParseUser buyer = signedInBuyer();
        // as after a restart: only the stored user is left, none in memory
        User.setInstance(null);
        // No intent is passed, so the screen must find its user only from what is stored; setup
        // runs it through create, start and resume.
        return Robolectric.buildActivity(BuyerProfileActivity.class).setup().get();
    }

    @Test
    public void showsAndSavesNameRefusingBlank() throws Exception {
        BuyerProfileActivity profile = openProfile();
        // User.setInstance(null) leaves the Parse session alone, so the current ParseUser still
        // supplies the buyer's id and username for the server checks.
        ParseUser buyer = ParseUser.getCurrentUser();
        EditText name = profile.findViewById(R.id.fullname_text);
        // The field shows the buyer's starting nickname, the same value the server still holds
        // after the refused save below.
        assertEquals("Test Buyer", name.getText().toString());

        // A whitespace-only name must count as blank, so the screen has to trim before it checks.
        name.setText("   ");
        profile.findViewById(R.id.button4).performClick();
        assertEquals(profile.getString(R.string.please_type_your_name), ShadowToast.getTextOfLatestToast());
        // The server keeps the old nickname, which shows the refused save sent nothing.
        assertEquals("Test Buyer", serverUser(buyer).getString("nickname"));

        name.setText("Nadia Saleh");
        profile.findViewById(R.id.button4).performClick();
        // Saving completes asynchronously: polling for the success toast ensures the server read
        // below comes after the write.
        waitFor("saved", () -> profile.getString(R.string.changes_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nadia Saleh", serverUser(buyer).getString("nickname"));
        User stored = UserPreferences.getLoggedInUser(context());
        assertEquals("Nadia Saleh", stored.getNickname());
        // the stored login stays, so the next launch still goes home
        assertEquals(buyer.getUsername(), stored.getNum());
        assertTrue(stored.isVerified());
    }

    @Test
    public void pickedPhotoBecomesTheUsersPhotoFile() throws Exception {
        BuyerProfileActivity profile = openProfile();
        ParseUser buyer = ParseUser.getCurrentUser();
        // The permission is granted before the click, so tapping the photo button goes straight to
        // the picker.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(context().getCacheDir(), "picked.png");
        // A 64 by 48 solid blue bitmap, written as PNG into the cache dir, is the file the picker
        // will return.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.findViewById(R.id.button2).performClick();
        settle(100);
        // Pops the intent the screen started for a result; it must be a get-content picker.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the result as if the user had picked the file, with its file URI as the data.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView shown = profile.findViewById(R.id.imageView12);
        // Picasso hands its results to the main thread in delayed batches: let the clock run
        waitFor("picture loaded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The rounded drawable appears only once the loaded picture is set on the view, so its
            // type marks the load as done.
            return shown.getDrawable() instanceof RoundedBitmapDrawable;
        });

        profile.findViewById(R.id.button4).performClick();
        waitFor("saved", () -> profile.getString(R.string.changes_saved).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject photo = serverUser(buyer).getJSONObject("photo");
        assertEquals("File", photo.getString("__type"));
        // A Parse server may add a prefix to the given file name, hence the endsWith check.
        assertTrue(photo.getString("name").endsWith("image.jpg"));
        // The stored user's picture must be the same URL the server gives for the uploaded file.
        assertEquals(photo.getString("url"), UserPreferences.getLoggedInUser(context()).getUserPic());
        // the server holds the uploaded JPEG
        try (InputStream in = new URL(photo.getString("url")).openStream()) {
            // FF D8 is the JPEG start-of-image marker, so the picked PNG was re-encoded as JPEG
            // before upload.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
