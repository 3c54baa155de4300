/*
 * Confirms a phone number by SMS code through Firebase phone auth, then marks the account verified
 * in Parse and opens WelcomeActivity. onCreate picks the number, starts verification with
 * mCallbacks and starts a 60-second countdown. onCodeSent stores verificationId, which a typed
 * code needs before done() can build a credential; onVerificationCompleted can instead sign in
 * with a credential Firebase obtained itself. After sign-in succeeds, verifyFromFireBase updates
 * the current ParseUser and matching UserRelatedPhoneNumbers rows, registers the push token, and
 * saves the verified User to UserPreferences. The countdown shares the field time between
 * startTimer's callbacks.
 */
package com.cyvolia.utrac.signup.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCodeActivity extends EchosAppCompatActivity {
    TextView registerNumber;
    TextView confirmCodeAutomaticallyFilledMessage;
    TextView verificationCodeField1;

    TextView confirmCodeToolBarTitle;
    TextView confirmCodeSendSmsMessage;
    TextView confirmCodePleaseFillMessage;

    /**
     * Set only from the "type" intent extra; when null, verification skips all ParseUser and
     * phone-row updates and only saves the verified User.
     */
    String userType;

    /**
     * Hidden after every server verification result, success or error.
     */
    public RelativeLayout loadLayout;

    FirebaseAuth mAuth;

    TextView timerText;
    TextView timerSecText;
    TextView resendCodeText;
    ImageView timerBackground;


    ProgressDialog pd;
    /**
     * Null until onCodeSent runs; while null, a typed code is rejected with the wrong-code alert
     * tagged "3".
     */
    String verificationId;
    /**
     * When true, done() shows the missing-code alert even if a code was typed.
     */
    private boolean verificationCalled = false;
    String phoneNumber;
    /**
     * Seconds left on the countdown; onTick shows it and then decrements it, and onFinish puts it
     * back to 60, so the next startTimer again runs for 60 seconds.
     */
    int time = 60;
    /**
     * Kept so onDestroy can cancel the running countdown; each startTimer call replaces it.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_code);

        Toolbar toolbar = findViewById(R.id.confirm_code_tool_bar);

        registerNumber = findViewById(R.id.register_number);
        confirmCodeAutomaticallyFilledMessage = findViewById(R.id.confirm_code_automatically_filled_message);
        verificationCodeField1 = findViewById(R.id.verification_code_field_1);


        confirmCodeToolBarTitle = findViewById(R.id.confirm_code_tool_bar_title);
        confirmCodeSendSmsMessage = findViewById(R.id.confirm_code_send_sms_message);
        confirmCodePleaseFillMessage = findViewById(R.id.confirm_code_please_fill_message);
        loadLayout = findViewById(R.id.load_layout);

        timerText = findViewById(R.id.textView37);
        timerSecText = findViewById(R.id.textView38);
        timerBackground = findViewById(R.id.imageView25);
        resendCodeText = findViewById(R.id.textView39);

        // The resend text is only visible after a countdown finishes, so a tap requests a new SMS
        // and restarts the 60-second countdown.
        resendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSMSFirebase();
                startTimer();
            }
        });

        setSupportActionBar(toolbar);

        // Set text Font
        setTextFont();
        // The number comes from the "num" extra first, then from the stored user, and is empty
        // when neither has one.
        Intent intent = getIntent();
        if (intent.hasExtra("num") && intent.getStringExtra("num") != null) {
            phoneNumber = intent.getStringExtra("num");
        } else {
            User user = UserPreferences.getLoggedInUser(this);
            if (user != null && user.getNum() != null) {
                phoneNumber = user.getNum();
            } else {
                phoneNumber = "";
            }

        }

        mAuth = FirebaseAuth.getInstance();
        // Makes Firebase send the SMS in the app's language.
        mAuth.useAppLanguage();
        registerNumber.setText(phoneNumber);

        // Asks Firebase for an SMS with a 60-second timeout tied to this activity; every outcome
        // arrives through mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber,
                60,
                TimeUnit.SECONDS,this,
                mCallbacks);


        setClickableText();

        showAlert(R.string.sms_code_sent_title, R.string.sms_code_sent_message, "");

        // The type is saved on the User singleton and in preferences, and kept in userType for the
        // Parse updates made after verification.
        if(getIntent().hasExtra("type")){
            User.getInstance().setUserType(getIntent().getStringExtra("type"));
            UserPreferences.setLoggedInUser(this,User.getInstance());
              userType = getIntent().getStringExtra("type");
        }

        startTimer();
    }

    //Callback function for Phone Auth
    PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Firebase calls this when it completes verification without a typed code; the null code
        // is later stored as vcode 0.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {

            if (credential != null) {
                verifyFromFireBase(null,credential);
            }
        }
        // Every failure, whatever its kind, shows the generic connection-error alert.
        @Override
        public void onVerificationFailed(FirebaseException e) {
            Log.w("  ", "onVerificationFailed", e);
            showAlert(R.string.connection_error_title, R.string.connection_error_message, "");
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
            } else if (e instanceof FirebaseTooManyRequestsException) {
            }

        }
        // The latest id replaces any earlier one, so a typed code is always checked against the
        // most recent SMS request.
        @Override
        public void onCodeSent(String verificationid, PhoneAuthProvider.ForceResendingToken token) {
            Log.d("  ", "onCodeSent:" + verificationid);
            verificationId = verificationid;
        }
    };

    /**
     * Repeats the request from onCreate with the same number, timeout and callbacks.
     */
    private void sendSMSFirebase() {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber,
                60,
                TimeUnit.SECONDS,this,
                mCallbacks);
    }

    /**
     * Returns the last standalone five-digit number in the message, or "" when there is none. For
     * example, "Code 12345 ref 67890" gives "67890", and "123456" gives "" because the word
     * boundaries reject a longer digit run.
     */
    private String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{5}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    /**
     * Shows the timer views and hides the resend text until the countdown ends.
     */
    private void startTimer(){

        timerText.setVisibility(View.VISIBLE);
        timerSecText.setVisibility(View.VISIBLE);
        timerBackground.setVisibility(View.VISIBLE);
        resendCodeText.setVisibility(View.GONE);
        // Runs for time seconds with one tick each second.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timerText.setText(checkDigit(time));
                time--;
            }

            public void onFinish() {
                time = 60;
                timerText.setVisibility(View.GONE);
                timerSecText.setVisibility(View.GONE);
                timerBackground.setVisibility(View.GONE);
                resendCodeText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Pads to two digits for the timer text: 7 gives "07", 42 gives "42".
     */
    private String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks and onFinish from touching the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Characters 77 to 86 of the string become a link that requests a new SMS. The indices are
     * fixed, so each translation of the string must be at least 87 characters long, or setSpan
     * throws.
     */
    private void setClickableText() {
        SpannableString spannableString = new SpannableString(getResources().
                getString(R.string.confirm_code_automatically_filled_message_text));
        spannableString.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(View widget) {
                sendSMSFirebase();
            }
        }, 77, 87, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        confirmCodeAutomaticallyFilledMessage.setText(spannableString);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        confirmCodeAutomaticallyFilledMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws links without underline in an opaque blue-grey (50, 96, 154); its empty onClick is
     * meant to be overridden.
     */
    class MyClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.argb(255, 50, 96, 154));
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Checks the network first, then needs a non-empty code before trying Firebase sign-in with
     * the typed code.
     */
    public void done(View view){
        if (isNetworkAvailable()){
            if(verificationCalled || verificationCodeField1.getText().toString().length() <= 0){
                showAlert(R.string.missing_verification_code_title, R.string.missing_verification_code_message, "");
            }else {
                verifyFromFireBase(verificationCodeField1.getText().toString(),null);
            }
        }
        else {
            showAlert(R.string.no_internet_connection_title, R.string.no_internet_connection_message, "");
        }
    }
    /**
     * Uses the given credential when there is one; otherwise builds one from verificationId and
     * the typed code.
     */
    private void verifyFromFireBase(String code,PhoneAuthCredential credential) {

        PhoneAuthCredential phoneCredential ;
        if (credential == null) {
            if(verificationId == null){
                showAlert(R.string.wrong_verification_code_title, R.string.wrong_verification_code_message,"3");
                return;
            }
            phoneCredential = PhoneAuthProvider.getCredential(verificationId, code);
        } else {
            phoneCredential = credential;
        }
        try {
              // The code is null on the automatic path, so it becomes "0" and is stored as vcode
              // 0. finalCode exists because the lambda can only capture an effectively final
              // value.
              if(code==null){
                  code = "0";
              }
            final String finalCode = code;
                // The listener runs when Firebase sign-in finishes; on failure it shows the
                // wrong-code alert tagged "5".
                mAuth.signInWithCredential(phoneCredential).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Intent intent = null;
                        if(userType != null){
                            ParseUser.getCurrentUser().put("type", userType);

                            // Buyer sets createdby to "customer", Driver removes it, and any other
                            // type leaves it as it is.
                            if (userType.equals("Buyer")){
                                ParseUser.getCurrentUser().put("createdby", "customer");
                            }else if(userType.equals("Driver")){
                                ParseUser.getCurrentUser().remove("createdby");
                            }
                            // The code is stored as an int, so "01234" is saved as 1234.
                            ParseUser.getCurrentUser().put("vcode", Integer.parseInt(finalCode));
                            ParseUser.getCurrentUser().put("verified", true);
                            ParseUser.getCurrentUser().saveInBackground();
                            // Rows are matched on the number held by the User singleton, not on
                            // phoneNumber; each match gets vcode and isphoneverified and is saved
                            // separately, and a failed query changes nothing.
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("UserRelatedPhoneNumbers");
                            query.whereEqualTo("phonenumber", User.getInstance().getNum());
                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    // The list is null when the query failed
                                    if (objects == null) {
                                        return;
                                    }
                                    for(ParseObject obj : objects) {
                                        obj.put("vcode", Integer.parseInt(finalCode));
                                        obj.put("isphoneverified", true);

                                        obj.saveInBackground();
                                    }
                                }
                            });
                            // Registers this device's push token with the server in the
                            // background.
                            checkToken(ParseUser.getCurrentUser());
                            if (userType.equals("Buyer")){
                                User.getInstance().setVerified(true);
                                UserPreferences.setLoggedInUser(this,User.getInstance());
                                intent = new Intent(this, WelcomeActivity.class);
                            }else {
                                User.getInstance().setVerified(true);
                                UserPreferences.setLoggedInUser(this,User.getInstance());
                                intent = new Intent(this, WelcomeActivity.class);
                            }

                        }
                        else{
                            User.getInstance().setVerified(true);
                            UserPreferences.setLoggedInUser(this,User.getInstance());
                            intent = new Intent(this, WelcomeActivity.class);
                        }

                        // Finishes this activity and those below it with the same affinity before
                        // opening WelcomeActivity, so Back does not return to sign-up.
                        finishAffinity();
                        startActivity(intent);
                    }
                    else {
                        showAlert(R.string.wrong_verification_code_title, R.string.wrong_verification_code_message,"5");
                    }
                });
            }
        catch (Exception e) {
            // Catches exceptions thrown while building the credential or starting sign-in, and
            // shows the wrong-code alert tagged "9".
            showAlert(R.string.wrong_verification_code_title, R.string.wrong_verification_code_message,"9");
        }
    }

    /**
     * Checks the code through the Parse cloud function "verifySMSCode", sending the code as an int
     * with the stored number. It does nothing when no stored user or number exists. On success it
     * makes the same ParseUser updates as the Firebase path, without vcode.
     */
    private void verifyFromServer(String code){
        User user = UserPreferences.getLoggedInUser(this);
        if (user != null && user.getNum() != null) {
            // Hides the keyboard before the progress dialog appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            showProgressDialog(null);
            HashMap<String, Object> params = new HashMap<>();
            params.put("vcode", Integer.parseInt(code));
            params.put("phoneNumber", user.getNum());
            ParseCloud.callFunctionInBackground("verifySMSCode", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e == null) {
                     Intent intent =null;
                        if(userType != null){
                            ParseUser.getCurrentUser().put("type", userType);

                            if (userType.equals("Buyer")){
                                ParseUser.getCurrentUser().put("createdby", "customer");
                            }else if(userType.equals("Driver")){
                                ParseUser.getCurrentUser().remove("createdby");
                            }
                            ParseUser.getCurrentUser().saveInBackground();
                            checkToken(ParseUser.getCurrentUser());
                            if ( userType.equals("Buyer")){
                                hideProgressDialog();
                                User.getInstance().setVerified(true);
                                UserPreferences.setLoggedInUser(ConfirmCodeActivity.this,User.getInstance());
                                intent = new Intent(ConfirmCodeActivity.this, WelcomeActivity.class);
                            }else {
                                hideProgressDialog();
                                User.getInstance().setVerified(true);
                                UserPreferences.setLoggedInUser(ConfirmCodeActivity.this,User.getInstance());
                                intent = new Intent(ConfirmCodeActivity.this, WelcomeActivity.class);
                            }

                        }
                        else{
                                hideProgressDialog();
                                User.getInstance().setVerified(true);
                                UserPreferences.setLoggedInUser(ConfirmCodeActivity.this,User.getInstance());
                                intent = new Intent(ConfirmCodeActivity.this, WelcomeActivity.class);
                        }

                        // Here WelcomeActivity starts before finishAffinity, the reverse of the
                        // order used on the Firebase path.
                        startActivity(intent);
                        finishAffinity();
                    } else {
                        hideProgressDialog();
                        Log.d("reached", "error: " + e.getCode());
                        // The server's message text is shown in the alert, and is empty when the
                        // error text is not JSON.
                        String message = getMessageFromJson(e.getMessage());
                        if (message == null) {
                            message = "";
                        }
                        // USERNAME_TAKEN is shown as a wrong code; every other code gets the
                        // connection-error alert with the server message.
                        if (e.getCode() == ParseException.USERNAME_TAKEN) {
                            showAlert(R.string.wrong_verification_code_title, R.string.wrong_verification_code_message, "");
                        } else if (e.getCode() == 2001) {
                            showAlert(R.string.connection_error_title, R.string.connection_error_message, message);
                        } else {
                            showAlert(R.string.connection_error_title, R.string.connection_error_message, message);
                        }
                    }
                    if (loadLayout != null) {
                        loadLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Pushy calls run inside an AsyncTask, off the main thread. It uses the stored device token,
     * or registers the device when there is none, then sends the token with type "android" to the
     * "updateToken" cloud function. The token is sent as null if registration throws.
     */
    private void checkToken(ParseObject obj){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String deviceToken = null;

                if(Pushy.getDeviceCredentials(getApplicationContext()) != null){
                    deviceToken = Pushy.getDeviceCredentials(getApplicationContext()).token;
                }


                if (deviceToken == null) {
                    try {
                        deviceToken = Pushy.register(getApplicationContext());
                    } catch (PushyException e) {
                        e.printStackTrace();
                    }
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", deviceToken);
                params.put("type", "android");
                ParseCloud.callFunctionInBackground("updateToken", params);

                return null;
            }
        }.execute();
    }

    /**
     * Returns the "message" field of a JSON error text, so {"message":"Invalid"} gives "Invalid";
     * text that is not JSON, or JSON without that field, gives "".
     */
    private String getMessageFromJson(String jsonObject) {
        Log.d("reached", jsonObject);
        try {
            JSONObject json = new JSONObject(jsonObject);
            return json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Goes back to RegisterActivity with the same type so the number can be changed, and closes
     * this screen.
     */
    public void edit(View view){
        Intent intent = new Intent(this,RegisterActivity.class);
        intent.putExtra("type",userType);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void setTextFont() {
        // The fonts come from the base activity; a NullPointerException is ignored, and any fonts
        // still unset after it stay unset.
        try {
            confirmCodeToolBarTitle.setTypeface(custom_font_medium);

            confirmCodeSendSmsMessage.setTypeface(custom_font_semibold);
            registerNumber.setTypeface(custom_font_semibold);
            confirmCodePleaseFillMessage.setTypeface(custom_font_semibold);

            verificationCodeField1.setTypeface(custom_font_text);
            confirmCodeAutomaticallyFilledMessage.setTypeface(custom_font_text);

        } catch (NullPointerException exception) {

        }
    }
    /**
     * Requests a resend through the Parse cloud function "reSendSMSVerificationCode" for the
     * stored user's number. A toast shows first; success shows the code-sent alert and errors go
     * to ParseErrors.showError. Nothing is sent when there is no stored user.
     */
    private void sendSMS() {
        Toast.makeText(this,"sending...",Toast.LENGTH_SHORT).show();
        HashMap<String, Object> params = new HashMap<>();
        User user = UserPreferences.getLoggedInUser(this);
        if (user != null) {
            params.put("phoneNumber", user.getNum());
            ParseCloud.callFunctionInBackground("reSendSMSVerificationCode", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e == null) {
                        showAlert(R.string.sms_code_sent_title, R.string.sms_code_sent_message, "");
                    }
                    else {
                        ParseErrors.showError(ConfirmCodeActivity.this, e);
                    }
                }
            });
        }
    }

    /**
     * Creates a new dialog on each call and keeps only the latest one in pd; touches outside it do
     * not close it, and its message is "loading" when no title is given.
     */
    private void showProgressDialog(String title) {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        if (title == null)
            pd.setMessage("loading");
        else
            pd.setMessage(title);

        pd.show();

    }

    /**
     * Needs showProgressDialog to have run first, since pd is only set there.
     */
    private void hideProgressDialog() {
        pd.dismiss();
    }
}
