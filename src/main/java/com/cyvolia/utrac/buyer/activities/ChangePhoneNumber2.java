package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

/**
 * Second step of changing the phone number: sends the SMS code for the number from
 * ChangePhoneNumber1 ("num") to the cloud function "changePhoneNumber". On success the user logs in
 * again with the new number, the stored User is updated and the app goes home.
 */
public class ChangePhoneNumber2 extends EchosAppCompatActivity {

    TextView title;
    TextView numberText;
    EditText codeField;
    Button confirmButton;
    ProgressBar progressBar;

    String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number2);

        num = getIntent().getStringExtra("num");

        title = findViewById(R.id.change_number_title);
        numberText = findViewById(R.id.change_number_text);
        codeField = findViewById(R.id.change_number_code);
        confirmButton = findViewById(R.id.change_number_confirm);
        progressBar = findViewById(R.id.change_number_progress);

        numberText.setText(num);
        setTextFont();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
    }

    private void confirm() {
        String code = codeField.getText().toString().trim();
        if (code.isEmpty()) {
            showAlert(R.string.missing_verification_code_title, R.string.missing_verification_code_message, "");
            return;
        }
        if (!isNetworkAvailable()) {
            showAlert(R.string.no_internet_connection_title, R.string.no_internet_connection_message, "");
            return;
        }
        showProgress(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", num);
        params.put("code", code);
        ParseCloud.callFunctionInBackground("changePhoneNumber", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    logInWithNewNumber();
                } else {
                    showProgress(false);
                    showAlert(R.string.wrong_verification_code_title, R.string.wrong_verification_code_message, e.getMessage());
                }
            }
        });
    }

    /**
     * The number is both username and password, as at sign-up.
     */
    private void logInWithNewNumber() {
        ParseUser.logInInBackground(num, num, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                showProgress(false);
                if (user == null) {
                    showAlert(R.string.connection_error_title, R.string.connection_error_message, e == null ? "" : e.getMessage());
                    return;
                }
                User stored = UserPreferences.getLoggedInUser(ChangePhoneNumber2.this);
                if (stored == null) {
                    stored = User.getInstance();
                }
                stored.setNum(num);
                stored.setUsername(num);
                stored.setPassword(num);
                User.setInstance(stored);
                UserPreferences.setLoggedInUser(ChangePhoneNumber2.this, stored);

                Intent intent = new Intent(ChangePhoneNumber2.this, ShopsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(!show);
    }

    @Override
    public void setTextFont() {
        title.setTypeface(custom_font_medium);
        numberText.setTypeface(custom_font_semibold);
        codeField.setTypeface(custom_font_text);
    }
}
