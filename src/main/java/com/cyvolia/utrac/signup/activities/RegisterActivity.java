/*
 * Collects a nickname and phone number, validates the number with libphonenumber against the
 * chosen dialing code, and registers it as a Parse user whose username, password and email are all
 * built from the normalized number. The country name and dialing codes come from the stored
 * "Country" preference through CountryProfile, and a searchable country list can replace them.
 * doneRegister is the entry point: it validates the input, stores the values on the shared User
 * singleton, then createUser and signUpInServer sign up, log in, save a default phone-number
 * record and move on to ConfirmCodeActivity. A taken username leads to showMigrationDialog, which
 * logs in with the same credentials instead. Each failure path dismisses the progress dialog,
 * hides the load layout and makes the check panel clickable again.
 */
package com.cyvolia.utrac.signup.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.activities.BuyerHomeActivity;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.data.PhoneKey;
import com.cyvolia.utrac.main.data.User;
import com.cyvolia.utrac.main.data.UserPreferences;
import com.cyvolia.utrac.signup.adapters.RegisterActivityCountriesRecyclerViewAdapter;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.cyvolia.utrac.signup.objects.CountryObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends EchosAppCompatActivity {

    TextView title;
    Button skipButton;
    EditText edtSearch;

    AutoCompleteTextView countryCode;
    EditText nicknameText;
    EditText phoneNumber;
    ProgressDialog pd;
    RelativeLayout countrySelectLayout;
    LinearLayout crossPanel;
    TextView confirmMessage;
    LinearLayout checkPanel;
    RelativeLayout loadLayout;

    /**
     * Starts as "Buyer" and is sent as the account type; it also decides whether the skip button
     * shows and whether the driver check in the migration dialog applies.
     */
    String userType = "Buyer";

    TextView selectedCountry;
    List<CountryObject> countryObjects = new ArrayList<>();

    RecyclerView countriesRecyclerView;
    String country;
    CountryProfile countryProfile;
    private RegisterActivityCountriesRecyclerViewAdapter mAdapter;

    /**
     * Read from the "from_settings" extra; when true, the skip button is hidden and a successful
     * sign-up returns to the previous screen instead of logging in.
     */
    private boolean fromSettings;

    private PhoneNumberUtil phoneNumberUtil;

    /**
     * Set by validateUsing_libphonenumber only for a valid number, e.g. "+44 20 7946 0958";
     * doneRegister strips its spaces to form the user's num, and it is passed unchanged as the
     * "num" extra.
     */
    private String internationalFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.register_tool_bar);
        setSupportActionBar(toolbar);

        nicknameText = findViewById(R.id.user_nickname2);

        SharedPreferences preferences = ConfigPreferences.getPreferences(this);
        country = ConfigPreferences.getString(preferences, "Country");
        countryProfile = CountryProfile.getInsrtance(this, country);

        confirmMessage = (TextView) findViewById(R.id.register_confirm_message);
        title = (TextView) findViewById(R.id.register_tool_bar_title);
        countryCode = (AutoCompleteTextView) findViewById(R.id.register_country_code);


        // The dropdown offers every dialing code of the profile, and the field starts with the
        // first one, so the profile must have at least one phone key for get(0) to succeed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getKeys());
        countryCode.setText(countryProfile.getPhoneKey().get(0).getCode());
        countryCode.setAdapter(adapter);

        // With one code or none there is nothing to choose, so the field is disabled.
        if (getKeys().size() <= 1) {
            countryCode.setEnabled(false);
        }

        // The field is made non-focusable further down, so a click is the only way to open the
        // list of codes.
        countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCode.showDropDown();
            }
        });

        phoneNumber = (EditText) findViewById(R.id.register_number);
        countriesRecyclerView = (RecyclerView) findViewById(R.id.register_countries_recycler_view);
        countrySelectLayout = (RelativeLayout) findViewById(R.id.country_select);
        edtSearch = findViewById(R.id.input_search);
        checkPanel = (LinearLayout) findViewById(R.id.register_action_bar_check_panel);
        crossPanel = (LinearLayout) findViewById(R.id.register_action_bar_cross_panel);
        selectedCountry = (TextView) findViewById(R.id.selected_country);
        selectedCountry.setText(countryProfile.getName());
        skipButton = findViewById(R.id.skip_button);
        loadLayout = (RelativeLayout) findViewById(R.id.load_layout);

        if (userType != null)
            if (!userType.equals("Buyer"))
                skipButton.setVisibility(View.GONE);

        fromSettings = getIntent().getBooleanExtra("from_settings", false);


        setTextFont();
        setupCountries();


        // The country list starts collapsed to zero height about this pivot; closeSpinnerLayout
        // shrinks it back to the same scale.
        countrySelectLayout.setPivotY(getResources().getDimension(R.dimen.register_list_pivot));
        countrySelectLayout.setScaleY(0);

        countryCode.setFocusable(false);


        if (fromSettings) skipButton.setVisibility(View.GONE);


        // Focus goes to the number field here, and onResume then asks for the keyboard.
        phoneNumber.requestFocus();
    }

    /**
     * Returns the dialing code strings in the profile's order; onCreate builds it twice, once for
     * the adapter and once to count the codes.
     */
    private ArrayList<String> getKeys() {
        ArrayList<String> keyAry = new ArrayList<>();
        for (PhoneKey key : countryProfile.getPhoneKey()) {
            keyAry.add(key.getCode());
        }
        return keyAry;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard request is posted 200 ms later so that it runs after the window has been
        // shown and the field has focus.
        phoneNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(
                                RegisterActivity.this.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(phoneNumber, 0);
            }
        }, 200);
    }

    private void setupCountries() {
        countriesRecyclerView.setHasFixedSize(true);

        countriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new RegisterActivityCountriesRecyclerViewAdapter(this, countryObjects);


        countriesRecyclerView.setAdapter(mAdapter);


        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-filters the adapter with the whole field text lowercased in the
                // default locale, not just the changed range.
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                mAdapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Asks for READ_SMS with request code 1; the answer comes back through the activity's
     * permission-result callback with that code.
     */
    private void requestSmsPermission() {

        ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS);

        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_SMS}, 1);
    }

    /**
     * Clearing the text fires the TextWatcher, so the adapter is filtered again with an empty
     * string.
     */
    public void clearSearch(View view) {
        edtSearch.setText("");
    }

    public void openCountrySelectLayout(View view) {
    }

    /**
     * The load layout stays visible until a success path finishes the activity or a failure path
     * hides it again.
     */
    private void createUser() {
        loadLayout.setVisibility(View.VISIBLE);

        signUpInServer();
    }

    /**
     * Requires User's num to be set by doneRegister. Username and password are both that number
     * and the email is the number plus a fixed domain, so the same number can later log in with
     * the same credentials, which the migration path relies on.
     */
    private void signUpInServer() {

        showProgressDialog(null);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", User.getInstance().getNum() + "@mail.example");
        params.put("userid", User.getInstance().getNum());

        if (userType != null) {
            User.getInstance().setUserType(userType);
            params.put("type", userType);
        }
        params.put("password", User.getInstance().getNum());
        params.put("phoneNumber", User.getInstance().getNum());


        final ParseUser parseUser = new ParseUser();
        parseUser.setEmail(User.getInstance().getNum() + "@mail.example");
        parseUser.setUsername(User.getInstance().getNum());
        parseUser.setPassword(User.getInstance().getNum());
        parseUser.put("nickname", nicknameText.getText().toString());
        // A lowercased copy of the nickname is stored next to the original.
        parseUser.put("nickname_search", nicknameText.getText().toString().toLowerCase());
        User.getInstance().setNickname(nicknameText.getText().toString());

        parseUser.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {

                    // Outside the settings flow, the user is logged in explicitly with the same
                    // number-based credentials.
                    if (!fromSettings) {
                        ParseUser.logInInBackground(User.getInstance().getNum(), User.getInstance().getNum(), new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                hideProgressDialog();
                                if (user != null) {
                                    // The type is put again and saved in the background;
                                    // navigation does not wait for this save.
                                    if (userType != null) {
                                        User.getInstance().setUserType(userType);
                                        parseUser.put("type", userType);
                                        parseUser.saveInBackground();
                                    }
                                    // Links the number to the new user through the "user" relation
                                    // and marks it as default; a failed save is only logged and
                                    // the flow continues.
                                    final ParseObject userRelatedPhoneNumbers = new ParseObject("UserRelatedPhoneNumbers");

                                    userRelatedPhoneNumbers.put("phonenumber", User.getInstance().getNum());
                                    ParseRelation<ParseUser> relation = userRelatedPhoneNumbers.getRelation("user");
                                    relation.add(parseUser);
                                    userRelatedPhoneNumbers.put("default", true);

                                    userRelatedPhoneNumbers.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                Log.e("RegisterActivity", "Saving default phone number failed", e);
                                            }
                                        }
                                    });

                                    checkPanel.setClickable(true);
                                    // The user is stored locally before leaving so later screens
                                    // see a logged-in user.
                                    UserPreferences.setLoggedInUser(RegisterActivity.this, User.getInstance());
                                    Intent intent = new Intent(RegisterActivity.this, ConfirmCodeActivity.class);
                                    intent.putExtra("type", userType);
                                    intent.putExtra("num", internationalFormat);

                                    Crashlytics.setUserName(internationalFormat);

                                    startActivity(intent);
                                    // Finishing keeps back navigation from returning to the
                                    // registration form.
                                    finish();
                                } else {
                                    checkPanel.setClickable(true);
                                    Log.d("reached", e.getMessage());
                                    loadLayout.setVisibility(View.GONE);
                                    showAlert(R.string.connection_error_title, R.string.connection_error_message, "");
                                }
                            }
                        });
                    } else {
                        hideProgressDialog();
                        checkPanel.setClickable(true);
                        RegisterActivity.super.onBackPressed();
                    }

                } else {
                    // Empty when the exception message is not JSON with a "message" key.
                    String message = getMessageFromJson(e.getMessage());
                    // A taken username means this number is already registered, so the user is
                    // offered migration instead of an error.
                    if (e.getCode() == ParseException.USERNAME_TAKEN) {
                        showMigrationDialog();
                    } else if (e.getCode() == 2001) {
                        hideProgressDialog();
                        checkPanel.setClickable(true);
                        showAlert(R.string.connection_error_title, R.string.connection_error_message, message);
                        loadLayout.setVisibility(View.GONE);
                    } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        hideProgressDialog();
                        if (ParseUser.getCurrentUser() != null) {
                            ParseUser.logOut();
                            UserPreferences.removeLoggedInUser(RegisterActivity.this);
                        } else {
                            UserPreferences.removeLoggedInUser(RegisterActivity.this);
                        }

                        doneRegister(checkPanel);

                    } else {
                        hideProgressDialog();
                        checkPanel.setClickable(true);
                        showAlert(R.string.connection_error_title, R.string.connection_error_message, message);
                        loadLayout.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    /**
     * Clears the loading state before asking. "Yes" logs in with the number as username and
     * password and continues to code confirmation; "Cancel" only restores the screen.
     */
    private void showMigrationDialog() {
        hideProgressDialog();
        checkPanel.setClickable(true);

        loadLayout.setVisibility(View.GONE);

        AlertDialog.Builder builder;
        // The Material alert theme exists only from API 21, so older devices use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Number Already Used!")
                .setMessage("Would you like to migrate to this new device?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        showProgressDialog(null);

                        loadLayout.setVisibility(View.VISIBLE);
                        ParseUser.logInInBackground(User.getInstance().getNum(), User.getInstance().getNum(), new LogInCallback() {
                            @Override
                            public void done(ParseUser user, final ParseException e) {

                                if (user != null) {

                                    // For a "Buyer", an account typed "Driver" is refused if it is
                                    // active or has a positive balance, e.g. active false and
                                    // balance 0 passes, balance 5 is refused.
                                    if (userType.equals("Buyer") && "Driver".equals(user.getString("type"))
                                            && (user.getBoolean("active") || user.getInt("balance") > 0)) {
                                        Toast.makeText(RegisterActivity.this, "Error! This mobile Number exists as driver!", Toast.LENGTH_LONG).show();
                                        hideProgressDialog();
                                        checkPanel.setClickable(true);

                                        loadLayout.setVisibility(View.GONE);

                                    } else {
                                        UserPreferences.setLoggedInUser(RegisterActivity.this, User.getInstance());
                                        sendSMS();
                                    }

                                } else {
                                    hideProgressDialog();
                                    checkPanel.setClickable(true);
                                    Log.d("reached", e.getMessage());

                                    loadLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideProgressDialog();
                        checkPanel.setClickable(true);

                        loadLayout.setVisibility(View.GONE);
                    }
                })
                .show();
    }

    /**
     * Opens ConfirmCodeActivity with the type and the formatted number and finishes this activity;
     * no message is sent here.
     */
    private void sendSMS() {

        Log.d("reached", "sendSMS");
        hideProgressDialog();
        Intent intent = new Intent(RegisterActivity.this, ConfirmCodeActivity.class);
        intent.putExtra("type", userType);
        intent.putExtra("num", internationalFormat);
        startActivity(intent);
        finish();
        loadLayout.setVisibility(View.GONE);

        checkPanel.setClickable(true);
        Log.d("reached", "e == null");
    }

    /**
     * For input {"message":"Timeout"} this returns "Timeout"; text that is not JSON or lacks the
     * key gives "".
     */
    private String getMessageFromJson(String e) {
        JSONObject obj = null;
        String message = "";
        try {
            obj = new JSONObject(e);
            message = obj.getString("message");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return message;
    }

    /**
     * Works in two modes: while the country list is not GONE, a tap confirms the chosen country;
     * otherwise it validates and registers. The button is made unclickable to block double taps,
     * and every failure path makes it clickable again.
     */
    public void doneRegister(View v) {

        if (nicknameText.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please type your name", Toast.LENGTH_SHORT).show();
            return;
        }
        v.setClickable(false);
        // closeSpinnerLayout sets GONE only when its 250 ms animation ends, so a tap during the
        // animation still goes to doneSelectCountry.
        if (countrySelectLayout.getVisibility() == View.GONE) {
            showProgressDialog(null);
            if (selectedCountry.getText().toString().length() != 0) {
                try {
                    if (validateUsing_libphonenumber(countryCode.getText().toString(), phoneNumber.getText().toString())) {
                        User.getInstance().setCountry(selectedCountry.getText().toString());
                        User.getInstance().setCountryCode(countryCode.getText().toString());
                        // Spaces are removed, so "+44 20 7946 0958" becomes "+442079460958", used
                        // as num, username and password.
                        User.getInstance().setNum(internationalFormat.replaceAll("\\s", ""));
                        User.getInstance().setUsername(internationalFormat.replaceAll("\\s", ""));
                        User.getInstance().setPassword(internationalFormat.replaceAll("\\s", ""));

                        if (isNetworkAvailable()) {
                            hideProgressDialog();
                            createUser();
                        } else {
                            hideProgressDialog();
                            showAlert(R.string.no_internet_connection_title, R.string.no_internet_connection_message, "");
                            v.setClickable(true);
                        }
                    } else {
                        hideProgressDialog();
                        showAlert(R.string.invalid_phone_number_title, R.string.invalid_phone_number_message, "");
                        v.setClickable(true);
                    }
                } catch (NullPointerException e) {
                    hideProgressDialog();
                    showAlert(R.string.invalid_phone_number_title, R.string.invalid_phone_number_message, "");
                    v.setClickable(true);
                }
            } else {
                hideProgressDialog();
                showAlert(R.string.country_was_not_selected_title, R.string.country_was_not_selected_message, "");
                v.setClickable(true);
            }
        } else {
            doneSelectCountry();
            v.setClickable(true);
        }
    }

    /**
     * The adapter's selection is copied only when it has a country name, so closing without a pick
     * keeps the previous country and code.
     */
    public void doneSelectCountry() {
        closeSpinnerLayout(null);

        if (mAdapter.getCountryName().length() > 0) {
            selectedCountry.setText(mAdapter.getCountryName());
            countryCode.setText(mAdapter.getCountryCode());
        }
    }

    /**
     * The cross panel hides at once while the list shrinks over 250 ms and becomes GONE at the
     * end; the toolbar title goes back to the mobile-number text.
     */
    public void closeSpinnerLayout(View v) {

        crossPanel.setVisibility(View.INVISIBLE);

        countrySelectLayout.animate().scaleY(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countrySelectLayout.setVisibility(View.GONE);
            }
        });

        title.setText(getResources().getText(R.string.mobile_number));
    }

    /**
     * Integer.parseInt accepts a leading plus, so "44" and "+44" both give 44 and the region "GB".
     * An unknown calling code gives the region "ZZ", so only numbers written with their own
     * leading + can then be parsed.
     */
    private boolean validateUsing_libphonenumber(String countryCode, String phNumber) {

        phoneNumberUtil = PhoneNumberUtil.getInstance();
        String regionCode;

        // If the country code isn't a plain number, replace '+' with "00" and parse again
        try {
            int countryCodeInt = Integer.parseInt(countryCode);
            regionCode = phoneNumberUtil.getRegionCodeForCountryCode(countryCodeInt);
        } catch (NumberFormatException e) {
            String countryCode1 = countryCode.replace("+", "00");
            int countryCodeInt;
            try {
                countryCodeInt = Integer.parseInt(countryCode1);
            } catch (NumberFormatException notANumber) {
                return false;
            }
            regionCode = phoneNumberUtil.getRegionCodeForCountryCode(countryCodeInt);
        }

        Phonenumber.PhoneNumber user_number = null;
        try {
            user_number = phoneNumberUtil.parse(phNumber, regionCode);
        } catch (NumberParseException e) {
            System.err.println(e);
        }

        boolean isValid = user_number != null && phoneNumberUtil.isValidNumber(user_number);
        if (isValid) {
            internationalFormat = phoneNumberUtil.format(user_number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Skips registration: opens the buyer home with "registered" false and finishes every activity
     * of this task below it, so back cannot return to sign-up.
     */
    public void goToHome(View v) {
        Intent intent = new Intent(RegisterActivity.this, BuyerHomeActivity.class);
        intent.putExtra("registered", false);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open country list first, and only leaves the screen when the list is not
        // showing.
        if (countrySelectLayout.getVisibility() == View.VISIBLE) {
            closeSpinnerLayout(null);
        } else super.onBackPressed();
    }

    @Override
    public void setTextFont() {
        title.setTypeface(custom_font_medium);
        confirmMessage.setTypeface(custom_font_semibold);
        confirmMessage.setTypeface(custom_font_semibold);
        countryCode.setTypeface(custom_font_semibold);
        phoneNumber.setTypeface(custom_font_semibold);
    }

    /**
     * Any earlier dialog is dismissed first so that only one is shown; a null message shows
     * "loading". Touches outside do not cancel it.
     */
    private void showProgressDialog(String message) {
        if (pd != null) {
            pd.dismiss();
        }
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);

        if (message == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(message);
        }

        pd.show();
    }

    /**
     * Dismisses the most recently created dialog, so showProgressDialog must have run before.
     */
    private void hideProgressDialog() {
        pd.dismiss();
    }
}
