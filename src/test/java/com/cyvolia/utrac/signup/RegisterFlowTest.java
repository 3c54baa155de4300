/*
 * Walks the older sign-up path screen by screen: country, language, the register form, code
 * confirmation and the nickname screen, each built from the intent the previous one started. After
 * each step it checks what was stored in ConfigPreferences or on the server. The _User and
 * UserRelatedPhoneNumbers rows are polled because they may be written after the next screen opens.
 * Alerts are read from the latest dialog's message view, with the dialog record cleared first so
 * an older alert is not mistaken for the new one. The second test checks the register form's
 * refusals and that none of them starts another screen.
 */
package com.cyvolia.utrac.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.buyer.activities.ChooseLanguageActivity;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.signup.activities.ConfirmCodeActivity;
import com.cyvolia.utrac.signup.activities.NicknameRegisterActivity;
import com.cyvolia.utrac.signup.activities.RegisterActivity;
import com.cyvolia.utrac.signup.activities.SelectCountryActivity;
import com.cyvolia.utrac.signup.activities.WelcomeActivity;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.firebase.auth.PhoneAuthProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Country and language lead to the legacy register, phone-auth code confirmation and nickname screens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest extends ServerTestSupport {

    /**
     * Takes the next started activity out of the queue, so two calls on the same activity return
     * different intents.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String alertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null while no dialog has been shown, which the waits read as not yet; otherwise it
        // gives the text of the dialog's standard message view.
        return d == null ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    /** Clicks and returns the message of the alert the click shows. */
    private static String alertAfter(Runnable click) {
        // The reset matters: without it the alert from a previous click would satisfy the wait
        // before the new one appears.
        ShadowDialog.reset();
        click.run();
        waitFor("alert", () -> alertMessage() != null);
        return alertMessage();
    }

    /**
     * Assumes at least one row matches; with none, getJSONObject(0) throws, which the polling
     * lambdas below catch and treat as not yet.
     */
    private static JSONObject first(String className, JSONObject where) throws Exception {
        return find(className, where).getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void countryLanguageRegisterConfirmAndNickname() throws Exception {
        // Choosing a language can change the default locale, so the starting one is saved here and
        // restored in finally for the tests that run after this one.
        Locale before = Locale.getDefault();
        try {
            SelectCountryActivity country = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
            // The view30 entry stores jordan as the Country setting; the register screen later
            // shows it as Jordan with the code +962.
            country.findViewById(R.id.view30).performClick();
            assertEquals("jordan", ConfigPreferences.getString(ConfigPreferences.getPreferences(context()), "Country"));
            Intent toLanguage = next(country);
            assertEquals(ChooseLanguageActivity.class.getName(), toLanguage.getComponent().getClassName());

            ChooseLanguageActivity language = Robolectric.buildActivity(ChooseLanguageActivity.class, toLanguage).setup().get();
            language.findViewById(R.id.english_button).performClick();
            assertEquals("en", ConfigPreferences.getString(ConfigPreferences.getPreferences(context()), "Language"));
            Intent toRegister = next(language);
            assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
            assertEquals("Jordan", ((TextView) register.findViewById(R.id.selected_country)).getText().toString());
            assertEquals("+962", ((TextView) register.findViewById(R.id.register_country_code)).getText().toString());
            String local = newLocalNumber();
            String num = "+962" + local;
            ((EditText) register.findViewById(R.id.user_nickname2)).setText("Lina");
            ((EditText) register.findViewById(R.id.register_number)).setText(local);
            register.findViewById(R.id.register_action_bar_check_panel).performClick();
            waitFor("confirm screen", () -> shadowOf(register).peekNextStartedActivity() != null);
            Intent toConfirm = next(register);
            assertEquals(ConfirmCodeActivity.class.getName(), toConfirm.getComponent().getClassName());
            // The confirm screen is given the number formatted with spaces; removing them must
            // give +962 followed by the local part.
            String shown = toConfirm.getStringExtra("num");
            assertEquals(num, shown.replace(" ", ""));
            JSONObject user = first("_User", new JSONObject().put("username", num));
            assertEquals("Lina", user.getString("nickname"));
            // The phone-number row may appear after the confirm screen starts, so it is polled
            // until exactly one row exists for the number.
            waitFor("phone number row", () -> {
                try {
                    return find("UserRelatedPhoneNumbers", new JSONObject().put("phonenumber", num))
                            .getJSONArray("results").length() == 1;
                } catch (Exception e) {
                    return false;
                }
            });

            ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class, toConfirm).setup().get();
            settle(100);
            // The code is the one recorded as sent to the formatted number, the same string the
            // confirm screen was given.
            String code = PhoneAuthProvider.lastCodeSentTo(shown);
            TextView field = confirm.findViewById(R.id.verification_code_field_1);
            // done is called directly with the first code field; with that field empty it shows
            // the missing-code alert.
            assertEquals(confirm.getString(R.string.missing_verification_code_message), alertAfter(() -> confirm.done(field)));
            // Choosing 654321 when the real code is 123456, and 123456 otherwise, makes sure the
            // typed code is wrong.
            field.setText(code.equals("123456") ? "654321" : "123456");
            assertTrue(alertAfter(() -> confirm.done(field))
                    .startsWith(confirm.getString(R.string.wrong_verification_code_message)));
            field.setText(code);
            confirm.done(field);
            waitFor("welcome", () -> shadowOf(confirm).peekNextStartedActivity() != null);
            assertEquals(WelcomeActivity.class.getName(), next(confirm).getComponent().getClassName());
            // The local user is already verified when welcome starts, while the server rows are
            // polled because they may be updated later.
            assertTrue(UserPreferences.getLoggedInUser(context()).isVerified());
            waitFor("verified on the server", () -> {
                try {
                    JSONObject u = first("_User", new JSONObject().put("username", num));
                    JSONObject row = first("UserRelatedPhoneNumbers", new JSONObject().put("phonenumber", num));
                    // Verification must make the user a verified Buyer, store the code as vcode,
                    // and mark the phone row as verified and as the default.
                    return u.optBoolean("verified") && "Buyer".equals(u.optString("type"))
                            && u.optInt("vcode") == Integer.parseInt(code) && row.optBoolean("isphoneverified")
                            && row.optBoolean("default");
                } catch (Exception e) {
                    return false;
                }
            });

            // Built without an intent, the nickname screen still shows the name typed at
            // registration, so that name cannot come from intent extras.
            NicknameRegisterActivity nickname = Robolectric.buildActivity(NicknameRegisterActivity.class).setup().get();
            settle(100);
            assertEquals("Lina", ((EditText) nickname.findViewById(R.id.user_nickname)).getText().toString());
            // done saves a changed nickname on the user before going on
            ((EditText) nickname.findViewById(R.id.user_nickname)).setText("Lina H");
            nickname.findViewById(R.id.register_action_bar_check).performClick();
            waitFor("home", () -> shadowOf(nickname).peekNextStartedActivity() != null);
            assertEquals(BuyerHomeActivity.class.getName(), next(nickname).getComponent().getClassName());
            assertEquals("Lina H", first("_User", new JSONObject().put("username", num)).getString("nickname"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void registerRefusesMissingNameCountryAndInvalidNumber() {
        ((App) context()).initializeApp("jordan");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        android.view.View done = register.findViewById(R.id.register_action_bar_check_panel);
        ((EditText) register.findViewById(R.id.register_number)).setText(newLocalNumber());
        done.performClick();
        // With a number but no name, the name check shows a toast rather than an alert; the
        // expected text is the English string.
        assertEquals("Please type your name", ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.user_nickname2)).setText("Lina");
        ((EditText) register.findViewById(R.id.register_number)).setText("7912");
        assertEquals(register.getString(R.string.invalid_phone_number_message), alertAfter(done::performClick));

        ((EditText) register.findViewById(R.id.register_number)).setText(newLocalNumber());
        ((TextView) register.findViewById(R.id.selected_country)).setText("");
        assertEquals(register.getString(R.string.country_was_not_selected_message), alertAfter(done::performClick));
        settle(200);
        // None of the three refusals may start the confirm screen, even after a pause.
        assertNull(shadowOf(register).peekNextStartedActivity());
    }
}
