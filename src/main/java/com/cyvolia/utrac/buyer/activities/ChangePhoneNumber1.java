/*
 * First step of changing the buyer's phone number: it collects a dialing code and a number,
 * validates them, and asks the server to send an SMS to the new number. The saved "Country"
 * preference selects a `CountryProfile`. Its phone keys fill the dialing-code dropdown, and its
 * name is the preselected country. A searchable country list is shown by scaling
 * `countrySelectLayout` and is collapsed again by `closeSpinnerLayout`. `doneRegister` either
 * applies the country picked in that list or validates the number. Validation stores
 * `internationalFormat`, and only after that may `sendSMS` run: it calls the cloud function and
 * then opens `ChangePhoneNumber2` with the number.
 */
package com.cyvolia.utrac.buyer.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.activities.EchosAppCompatActivity;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.data.PhoneKey;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.signup.adapters.RegisterActivityCountriesRecyclerViewAdapter;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.cyvolia.utrac.signup.objects.CountryObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumber1 extends EchosAppCompatActivity {

    /**
     * Looked up again on every validation rather than in `onCreate`.
     */
    private PhoneNumberUtil phoneNumberUtil;

    RelativeLayout countrySelectLayout;

    RecyclerView countriesRecyclerView;

    EditText edtSearch;

    /**
     * The list handed to the country adapter, which filters it as the search text changes.
     */
    List<CountryObject> countryObjects = new ArrayList<>();

    ProgressDialog pd;

    LinearLayout checkPanel;
    LinearLayout crossPanel;

    Button skipButton;
    /**
     * Written only when validation succeeds. `sendSMS` reads it, so `sendSMS` must never run
     * before a successful validation.
     */
    private String internationalFormat;

    String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number1);


        Toolbar toolbar = findViewById(R.id.register_tool_bar);
        setSupportActionBar(toolbar);

        SharedPreferences preferences = ConfigPreferences.getPreferences(this);

        country = ConfigPreferences.getString(preferences, "Country");

        countryProfile = CountryProfile.getInsrtance(this, country);

        confirmMessage = findViewById(R.id.register_confirm_message);

        title = findViewById(R.id.register_tool_bar_title);

        countryCode = findViewById(R.id.register_country_code);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getKeys());
        // Defaults the dialing code to the profile's first phone key.
        countryCode.setText(countryProfile.getPhoneKey().get(0).getCode());
        countryCode.setAdapter(adapter);

        // With one key or none there is nothing to choose, so the dropdown is disabled.
        if (getKeys().size() <= 1) {
            countryCode.setEnabled(false);
        }

        countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryCode.showDropDown();
            }
        });

        phoneNumber = findViewById(R.id.register_number);
        countriesRecyclerView = findViewById(R.id.register_countries_recycler_view);
        countrySelectLayout = findViewById(R.id.country_select);
        edtSearch = findViewById(R.id.input_search);

        checkPanel = findViewById(R.id.register_action_bar_check_panel);
        crossPanel = findViewById(R.id.register_action_bar_cross_panel);

        selectedCountry = findViewById(R.id.selected_country);
        selectedCountry.setText(countryProfile.getName());

        skipButton = findViewById(R.id.skip_button);

        loadLayout = findViewById(R.id.load_layout);

        fromSettings = getIntent().getBooleanExtra("from_settings", false);

        setTextFont();

        setupCountries();

        // Starts the country list collapsed to zero height around the given pivot, the same state
        // `closeSpinnerLayout` animates it back to.
        countrySelectLayout.setPivotY(getResources().getDimension(R.dimen.register_list_pivot));
        countrySelectLayout.setScaleY(0.0f);

        // Not focusable, so a tap opens the dropdown through the click listener instead of the
        // keyboard.
        countryCode.setFocusable(false);

        phoneNumber.requestFocus();

    }

    private ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();

        for (PhoneKey phoneKey : countryProfile.getPhoneKey()) {
            keys.add(phoneKey.getCode());
        }

        return keys;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard request is posted to run 200 ms later rather than made directly in
        // `onResume`.
        phoneNumber.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) ChangePhoneNumber1.this.getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(phoneNumber, 0);
        }, 200);
    }

    private void setupCountries() {
        countriesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        countriesRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new RegisterActivityCountriesRecyclerViewAdapter(this, countryObjects);
        countriesRecyclerView.setAdapter(mAdapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The search text is lower-cased with the default locale before it is passed to
                // the adapter's filter.
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                mAdapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    public void openCountrySelectLayout(View v) {
    }

    public void clearSearch(View view) {
        edtSearch.setText("");
    }


    private void sendSMS() {

        // Strips all whitespace from the formatted number, for example "+44 20 7946 0000" becomes
        // "+442079460000". That is the form sent to the server and passed on to the next screen.
        final String num = internationalFormat.replaceAll("\\s", "");

        Log.d("reached", "sendSMS");
        showProgressDialog(null);
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", num);
        // The progress dialog opened above is hidden in the callback, whatever the result.
        ParseCloud.callFunctionInBackground("sendSMSToChangeNumber", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                hideProgressDialog();
                if (e == null) {

                    Intent intent = new Intent(ChangePhoneNumber1.this, ChangePhoneNumber2.class);
                    intent.putExtra("num", num);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the next step does not
                    // return here.
                    finish();
                    loadLayout.setVisibility(View.GONE);
                    checkPanel.setClickable(true);
                } else {
                    // A non-null error message is toasted and then also handed to
                    // `ParseErrors.showError`, so both may appear.
                    if (e.getMessage() != null) {
                        Toast.makeText(ChangePhoneNumber1.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    loadLayout.setVisibility(View.GONE);
                    checkPanel.setClickable(true);
                    ParseErrors.showError(ChangePhoneNumber1.this, e);
                }
            }
        });

    }

    private String getMessageFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // `getString` throws `JSONException` when "message" is missing, so a missing key also
            // gives the empty string.
            return jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * One button serves two purposes: while the country list is visible it confirms the selection,
     * otherwise it submits the number. The view is made unclickable at once and re-enabled on
     * every path except a successful SMS request, where `sendSMS` re-enables the check panel.
     */
    public void doneRegister(final View view) {

        view.setClickable(false);

        if (countrySelectLayout.getVisibility() != View.GONE) {
            doneSelectCountry();
            view.setClickable(true);
        } else {
            showProgressDialog(null);
            // An empty selected-country label counts as no country chosen.
            if (selectedCountry.getText().toString().length() != 0) {
                try {
                    if (validateUsing_libphonenumber(countryCode.getText().toString(), phoneNumber.getText().toString())) {

                        if (isNetworkAvailable()) {
                            hideProgressDialog();
                            sendSMS();
                        } else {
                            hideProgressDialog();
                            showAlert(R.string.no_internet_connection_title, R.string.no_internet_connection_message, "");
                            view.setClickable(true);
                        }

                    } else {
                        hideProgressDialog();
                        showAlert(R.string.invalid_phone_number_title, R.string.invalid_phone_number_message, "");
                        view.setClickable(true);
                    }
                } catch (NullPointerException e) {
                    hideProgressDialog();
                    showAlert(R.string.invalid_phone_number_title, R.string.invalid_phone_number_message, "");
                    view.setClickable(true);
                }

            } else {
                hideProgressDialog();
                showAlert(R.string.country_was_not_selected_title, R.string.country_was_not_selected_message, "");
                view.setClickable(true);
            }
        }
    }

    public void doneSelectCountry() {
        closeSpinnerLayout(null);

        // An empty name from the adapter means nothing was picked, so the current country and code
        // are kept.
        if (mAdapter.getCountryName().length() > 0) {
            selectedCountry.setText(mAdapter.getCountryName());
            countryCode.setText(mAdapter.getCountryCode());
        }
    }

    public void closeSpinnerLayout(View v) {
        crossPanel.setVisibility(View.INVISIBLE);
        // The list shrinks over 250 ms and is set to GONE only when the animation ends. Until
        // then, `onBackPressed` and `doneRegister` still treat it as open.
        countrySelectLayout.animate().scaleY(0.0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                countrySelectLayout.setVisibility(View.GONE);
            }
        });
        title.setText(getResources().getText(R.string.mobile_number));
    }

    /**
     * Returns true only when the code maps to a region and the number parses as valid for that
     * region. As a side effect it stores the number in international format.
     */
    private boolean validateUsing_libphonenumber(String inputCountryCode, String inputPhoneNumber) {

        phoneNumberUtil = PhoneNumberUtil.getInstance();

        int countryCode = 0;
        String iso = "";

        try {
            // Integer.parseInt accepts a leading sign, so "+44" gives 44 here directly. The
            // fallback runs only for input that fails to parse. It rewrites every "+" to "00" and
            // parses again; a code that still fails is not valid.
            iso = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(inputCountryCode));
        } catch (NumberFormatException e) {
            inputCountryCode = inputCountryCode.replace("+", "00");
            try {
                countryCode = Integer.parseInt(inputCountryCode);
            } catch (NumberFormatException notANumber) {
                return false;
            }
            iso = phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
        }

        Phonenumber.PhoneNumber phone = null;

        try {
            // A number that cannot be parsed leaves `phone` null, and the method returns false.
            phone = phoneNumberUtil.parse(inputPhoneNumber, iso);
        } catch (NumberParseException e) {
            System.err.println(e);
        }

        if (phone != null && phoneNumberUtil.isValidNumber(phone)) {
            internationalFormat = phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return true;
        }

        return false;
    }

    /**
     * Starts the buyer home screen and closes every activity of this task below it, passing
     * "registered" as false.
     */
    public void goToHome(View view) {
        Intent intent = new Intent(this, BuyerHomeActivity.class);
        intent.putExtra("registered", false);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open country list and only otherwise leaves the screen.
        if (countrySelectLayout.getVisibility() == View.VISIBLE) {
            closeSpinnerLayout(null);
        } else {
            super.onBackPressed();
        }
    }

    RegisterActivityCountriesRecyclerViewAdapter mAdapter;
    TextView title;
    AutoCompleteTextView countryCode;
    EditText phoneNumber;
    TextView selectedCountry;

    CountryProfile countryProfile;

    @Override
    public void setTextFont() {
        title.setTypeface(custom_font_medium);
        confirmMessage.setTypeface(custom_font_semibold);
        confirmMessage.setTypeface(custom_font_semibold);
        countryCode.setTypeface(custom_font_semibold);
        phoneNumber.setTypeface(custom_font_semibold);
    }


    private void showProgressDialog(String msg) {
        // Each call creates a new dialog. `hideProgressDialog` dismisses only the most recently
        // created one.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        if (msg == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(msg);
        }

        pd.show();

    }

    private void hideProgressDialog() {
        pd.dismiss();
    }

    private boolean fromSettings;

    TextView confirmMessage;
    RelativeLayout loadLayout;
}
