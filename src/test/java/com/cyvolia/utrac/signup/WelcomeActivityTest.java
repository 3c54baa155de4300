/*
 * Starts the launcher activity against the test server and checks where it routes and what it
 * saves. It stores config values and categories in ConfigPreferences, then routes to LoginActivity
 * without a session or to ShopsActivity for a signed-in buyer. The update gate is driven by
 * writing version thresholds into the server config through master. The server-down case points
 * Parse at an address where nothing listens. Dialog buttons are read by their standard positions,
 * and a dialog that blocks routing must leave no started activity.
 */
package com.cyvolia.utrac.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.main.helpers.Fee;
import com.cyvolia.utrac.signup.activities.LoginActivity;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.parse.Parse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The launcher loads the server's config and categories, applies the update gate and routes. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ServerTestSupport {

    private static Intent routedTo(WelcomeActivity activity) {
        // Peeks rather than takes, so the wait and the later assertions see the same intent.
        return shadowOf(activity).peekNextStartedActivity();
    }

    private static String button(Dialog dialog, int which) {
        // Reads the label of the button at a DialogInterface position such as BUTTON_POSITIVE; the
        // cast expects the AndroidX AlertDialog.
        return String.valueOf(((AlertDialog) dialog).getButton(which).getText());
    }

    @Test
    public void startWithoutSessionStoresConfigAndOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Routing happens only after the server replies, so the test polls for a started activity.
        waitFor("routing", () -> routedTo(welcome) != null);
        assertEquals(LoginActivity.class.getName(), routedTo(welcome).getComponent().getClassName());

        SharedPreferences prefs = ConfigPreferences.getPreferences(context());
        // Even without a session, the launcher stores the country, categories, fees, delivery
        // times and the route flag from the server config.
        assertEquals("jordan", ConfigPreferences.getString(prefs, "Country"));
        assertFalse(ConfigPreferences.getMainCategories(prefs, "MAIN_CATEGORIES").isEmpty());
        ArrayList<Fee> fees = ConfigPreferences.getFees(prefs, "FEES");
        assertEquals(2, fees.size());
        // fees are stored in key order: "base" before "km"
        assertEquals(1.5, fees.get(0).getValue(), 0.0001);
        assertEquals(0.25, fees.get(1).getValue(), 0.0001);
        assertFalse(ConfigPreferences.getDeliveryTimes(prefs, "DELIVERY_TIMES").isEmpty());
        assertTrue(ConfigPreferences.getBoolean(prefs, "DRAW_ROUTE"));
    }

    @Test
    public void verifiedSignedInUserGoesHome() throws Exception {
        // A verified buyer is stored before the launcher starts, so it routes past login.
        signedInBuyer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("routing", () -> routedTo(welcome) != null);
        assertEquals(ShopsActivity.class.getName(), routedTo(welcome).getComponent().getClassName());
    }

    @Test
    public void updateGateBlocksBelowMandatoryAndOffersSkipBelowOptional() throws Exception {
        try {
            // A mandatory version of 200 lies above the installed one, so the dialog offers only
            // Update and Quit and nothing is started.
            setVersions(200, 300);
            WelcomeActivity blocked = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog mandatory = ShadowDialog.getLatestDialog();
            assertEquals("Update", button(mandatory, DialogInterface.BUTTON_POSITIVE));
            assertEquals("Quit", button(mandatory, DialogInterface.BUTTON_NEGATIVE));
            assertNull(routedTo(blocked));

            // The first dialog is cleared so that the wait below detects only the second
            // launcher's dialog.
            ShadowDialog.reset();
            // The mandatory 100 is met but the optional 200 is not, so the dialog offers Skip, and
            // pressing it carries on to login.
            setVersions(100, 200);
            WelcomeActivity optional = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog skippable = ShadowDialog.getLatestDialog();
            assertEquals("Skip", button(skippable, DialogInterface.BUTTON_NEGATIVE));
            ((AlertDialog) skippable).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("routing", () -> routedTo(optional) != null);
            assertEquals(LoginActivity.class.getName(), routedTo(optional).getComponent().getClassName());
        } finally {
            // The server config outlasts this test, so the thresholds go back to 100 and 120,
            // which the other tests run under without a dialog.
            setVersions(100, 120);
        }
    }

    @Test
    public void serverDownShowsRetryAndQuit() {
        // the app's own initialisation keeps this one: a server address where nothing listens
        Parse.initialize(new Parse.Configuration.Builder(context())
                .applicationId("utrac").clientKey("utrac-client-key")
                .server("http://127.0.0.1:9/parse/").maxRetries(0).build());
        // With retries off, the failed request is reported at once, and the launcher shows Retry
        // and Quit instead of routing.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Retry", button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Quit", button(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertNull(routedTo(controller.get()));
    }

    /**
     * Sets android_version_mandatory and android_version_optional in the server's config params
     * with master access.
     */
    private static void setVersions(int mandatory, int optional) throws Exception {
        master("PUT", "config", new JSONObject().put("params", new JSONObject()
                .put("android_version_mandatory", mandatory).put("android_version_optional", optional)));
    }
}
