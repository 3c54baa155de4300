/*
 * Drives the phone sign-in screens end to end against the test server, starting each run from the
 * launcher so the routing to LoginActivity is checked too. The login nav host's current fragment
 * tells which step the flow is on, and polled waits let server replies arrive before asserting.
 * The main test goes through number, SMS code, name and delivery location. After each step it
 * checks the signed-in user in preferences and the matching server _User row. It then hands the
 * map picker's result back to the login screen and opens the shops screen that screen starts. Two
 * shorter tests cover a spaced number and refused numbers.
 */
package com.cyvolia.utrac.signup;

import static com.cyvolia.utrac.locations.DeliveryLocationTest.deviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.LocationPickerMapActivity;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.fragments.SelectLocationBottomSheet;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.signup.activities.LoginActivity;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.cyvolia.utrac.signup.fragments.LoginFragment;
import com.cyvolia.utrac.signup.fragments.NameFragment;
import com.cyvolia.utrac.signup.fragments.VerificationCodeFragment;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign up / log in with a number and the SMS code, set a name and the first delivery location. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends ServerTestSupport {

    /**
     * Returns the primary navigation fragment of the login nav host, which is the destination
     * currently shown; the tests compare its type to know which step the flow has reached.
     */
    private static Fragment current(LoginActivity a) {
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.login_nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The login screen the launcher opens for a buyer who is not signed in. */
    private static LoginActivity openLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The launcher routes only after its own work, so the test waits for a started activity;
        // peeking leaves it queued, and getNextStartedActivity then takes it.
        waitFor("the launcher to route", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the launcher's own intent, so any extras it carries reach
        // LoginActivity as they would in the app.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static String awaitCode(String phone) {
        // A one-element array lets the lambda hand the code out, since a lambda cannot assign a
        // local variable.
        String[] code = new String[1];
        waitFor("SMS for " + phone, () -> {
            try {
                code[0] = smsCodeFor(phone);
                return true;
            } catch (Exception e) {
                // Any failure to read the code counts as not sent yet, so the wait keeps polling
                // instead of failing the test.
                return false;
            }
        });
        return code[0];
    }

    @Test
    public void numberCodeNameAndLocationSignUpAndOpenShops() throws Exception {
        LoginActivity a = openLogin();
        String local = newLocalNumber();
        // The account is kept in international form: for a local part L the user types 0L and the
        // server username is +962L.
        String phone = "+962" + local;
        type(a, R.id.mob_number, "0" + local);
        a.findViewById(R.id.login).performClick();
        waitFor("code screen", () -> current(a) instanceof VerificationCodeFragment);
        String code = awaitCode(phone);

        // empty and wrong codes are refused, the wrong one by the server
        a.findViewById(R.id.done).performClick();
        // An empty code is refused on the device, so the toast is already there without a wait.
        assertEquals(a.getString(R.string.missing_verification_code_title), ShadowToast.getTextOfLatestToast());
        // Adding one and wrapping at 1000000 always gives a value different from the real code:
        // 123456 becomes 123457 and 999999 wraps to 0.
        type(a, R.id.verification_code_edt, String.valueOf((Integer.parseInt(code) + 1) % 1000000));
        a.findViewById(R.id.done).performClick();
        // This refusal comes from the server, so the wait polls for its toast, and the flow must
        // still be on the code screen afterwards.
        waitFor("server refusal", () -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(a) instanceof VerificationCodeFragment);

        type(a, R.id.verification_code_edt, code);
        a.findViewById(R.id.done).performClick();
        waitFor("name screen", () -> current(a) instanceof NameFragment);
        // The local copy of the user and the server row must both show the number as verified
        // before the name step starts.
        User stored = UserPreferences.getLoggedInUser(context());
        assertEquals(phone, stored.getNum());
        assertTrue(stored.isVerified());
        JSONObject serverUser = find("_User", new JSONObject().put("username", phone))
                .getJSONArray("results").getJSONObject(0);
        assertTrue(serverUser.getBoolean("verified"));

        // an empty name is refused, a name is saved on the server user
        a.findViewById(R.id.done).performClick();
        assertEquals(a.getString(R.string.please_type_your_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.nameEdit, "Sami Haddad");
        a.findViewById(R.id.done).performClick();
        waitFor("location screen", () -> current(a) instanceof SelectLocationBottomSheet);
        serverUser = find("_User", new JSONObject().put("username", phone)).getJSONArray("results").getJSONObject(0);
        assertEquals("Sami Haddad", serverUser.getString("nickname"));
        // The user row also carries a lowercased copy of the nickname next to the typed one.
        assertEquals("sami haddad", serverUser.getString("nickname_search"));
        assertEquals("Sami Haddad", UserPreferences.getLoggedInUser(context()).getNickname());

        // sharing a place that no address is found for says so and stops showing progress
        deviceAt(31.95, 35.91);
        a.findViewById(R.id.shareBtn).performClick();
        waitFor("the share to give up", () -> a.getString(R.string.please_choose_a_location).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.progressBar19).getVisibility());

        // choose manually: the map picker's result becomes the stored delivery location, then the
        // shops open; the picker puts its marker at the device's last fix
        a.findViewById(R.id.chooseManuallyLoc).performClick();
        // The picker is started for a result; the test builds it from that same intent so it can
        // feed the result back later.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LocationPickerMapActivity.class.getName(), pick.getComponent().getClassName());
        LocationPickerMapActivity picker = Robolectric.buildActivity(LocationPickerMapActivity.class, pick).setup().get();
        // The pause lets the picker place its marker at the device's last fix before anything is
        // confirmed.
        settle(200);
        // Confirm is clicked twice, before and after the detail fields are filled, and the wait on
        // isFinishing shows the picker closed after the second click.
        picker.findViewById(R.id.confirmLocationButton).performClick();
        type(picker, R.id.title_edit, "Home Abdoun");
        type(picker, R.id.building_edit, "7");
        type(picker, R.id.floor_edit, "3");
        type(picker, R.id.flat_edit, "12");
        picker.findViewById(R.id.confirmLocationButton).performClick();
        waitFor("picked", picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass a result between separately built activities, so the picker's
        // result code and intent are delivered to the login screen by hand.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), result);
        settle(100);
        // The chosen location is kept as Gson JSON under UserLocation in the locationPref
        // preferences; its coordinates equal the fix set earlier because the marker was never
        // moved.
        String json = context().getSharedPreferences("locationPref", 0).getString("UserLocation", null);
        assertNotNull(json);
        LocationEntity saved = new Gson().fromJson(json, LocationEntity.class);
        assertEquals(31.95, saved.getLocation().latitude, 1e-6);
        assertEquals(35.91, saved.getLocation().longitude, 1e-6);
        Intent shops = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopsActivity.class.getName(), shops.getComponent().getClassName());
        // The login screen finishes once it starts the shops screen, so sign-in is not left on the
        // back stack.
        assertTrue(a.isFinishing());
        // the typed title names the location in the home header
        ShopsActivity home = Robolectric.buildActivity(ShopsActivity.class, shops).setup().get();
        settle(200);
        assertEquals("Home Abdoun", ((TextView) home.findViewById(R.id.locationTitle)).getText().toString());
    }

    @Test
    public void aNumberTypedWithSpacesSignsInAsThatNumber() throws Exception {
        LoginActivity a = openLogin();
        String local = newLocalNumber();
        // Splitting the number with a space, for example its first two digits then the rest, must
        // still send the SMS to +962 followed by the digits without the space.
        type(a, R.id.mob_number, local.substring(0, 2) + " " + local.substring(2));
        a.findViewById(R.id.login).performClick();
        waitFor("code screen", () -> current(a) instanceof VerificationCodeFragment);
        awaitCode("+962" + local);
    }

    @Test
    public void emptyAndNonJordanianNumbersAreRefused() throws Exception {
        LoginActivity a = openLogin();
        // An empty field gives the message toast, while the non-empty invalid numbers below give
        // the title toast.
        a.findViewById(R.id.login).performClick();
        assertEquals(a.getString(R.string.invalid_phone_number_message), ShadowToast.getTextOfLatestToast());
        // A short number, a long one and a lone zero are each refused; the number is the assertion
        // message, so a failure names the input.
        for (String bad : new String[]{"12345", "79123456789", "0"}) {
            type(a, R.id.mob_number, bad);
            a.findViewById(R.id.login).performClick();
            assertEquals(bad, a.getString(R.string.invalid_phone_number_title), ShadowToast.getTextOfLatestToast());
        }
        // After a pause no navigation may have happened, so the flow must still be on the number
        // screen.
        settle(300);
        assertTrue(current(a) instanceof LoginFragment);
    }
}
