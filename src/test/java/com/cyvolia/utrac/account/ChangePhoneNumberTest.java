package com.cyvolia.utrac.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.ServerTestSupport;
import com.cyvolia.utrac.buyer.activities.ChangePhoneNumber1;
import com.cyvolia.utrac.buyer.activities.ChangePhoneNumber2;
import com.cyvolia.utrac.buyer.activities.ShopsActivity;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change the phone number with an SMS code sent to the new number. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumberTest extends ServerTestSupport {

    private static JSONObject userNamed(String username) throws Exception {
        return find("_User", new JSONObject().put("username", username));
    }

    @Test
    public void rightCodeChangesTheNumberWrongCodeIsRefused() throws Exception {
        ParseUser buyer = signedInBuyer();
        String oldNumber = buyer.getUsername();
        ChangePhoneNumber1 one = Robolectric.buildActivity(ChangePhoneNumber1.class).setup().get();
        EditText number = one.findViewById(R.id.register_number);

        // the server refuses the current number and shows why
        number.setText(oldNumber.substring(4));
        one.findViewById(R.id.register_action_bar_check_panel).performClick();
        waitFor("refusal", () -> "This is already your number".equals(ShadowToast.getTextOfLatestToast()));

        String local = newLocalNumber();
        String num = "+962" + local;
        number.setText(local);
        one.findViewById(R.id.register_action_bar_check_panel).performClick();
        waitFor("step 2", () -> shadowOf(one).peekNextStartedActivity() != null);
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(ChangePhoneNumber2.class.getName(), next.getComponent().getClassName());
        assertEquals(num, next.getStringExtra("num"));
        String code = smsCodeFor(num);

        ChangePhoneNumber2 two = Robolectric.buildActivity(ChangePhoneNumber2.class, next).setup().get();
        EditText codeField = two.findViewById(R.id.change_number_code);
        codeField.setText(String.valueOf((Integer.parseInt(code) + 1) % 1000000));
        ShadowDialog.reset();
        two.findViewById(R.id.change_number_confirm).performClick();
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("Wrong code"));
        assertEquals(1, userNamed(oldNumber).getJSONArray("results").length());

        codeField.setText(code);
        two.findViewById(R.id.change_number_confirm).performClick();
        waitFor("home", () -> shadowOf(two).peekNextStartedActivity() != null);
        assertEquals(ShopsActivity.class.getName(), shadowOf(two).peekNextStartedActivity().getComponent().getClassName());
        JSONObject changed = userNamed(num).getJSONArray("results").getJSONObject(0);
        assertEquals(buyer.getObjectId(), changed.getString("objectId"));
        assertEquals(num, changed.getString("phone"));
        assertEquals(0, userNamed(oldNumber).getJSONArray("results").length());
        assertEquals(num, ParseUser.getCurrentUser().getUsername());
        assertEquals(num, UserPreferences.getLoggedInUser(context()).getNum());
        assertEquals(num, UserPreferences.getLoggedInUser(context()).getPassword());
    }
}
