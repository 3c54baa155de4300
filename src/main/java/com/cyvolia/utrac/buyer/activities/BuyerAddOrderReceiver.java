package com.cyvolia.utrac.buyer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.data.PhoneKey;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Second step of the person-to-person order: the receiver's phone, name and delivery location are
 * put on the OrderEntity that BuyerAddOrderSender passed, then BuyerAddOrderInfo takes over. When
 * that step places the order, this one closes with RESULT_OK too.
 */
public class BuyerAddOrderReceiver extends AppCompatActivity {
    EditText phoneNumberText, receiverNameText;
    AutoCompleteTextView countryCodeText;
    MaterialBetterSpinner spinner1;
    Button nextButton;

    private List<LocationEntity> locations = new ArrayList<>();
    ArrayAdapter<LocationEntity> adapter;
    ProgressDialog pd;
    static final int ADD_LOCATION_REQUEST_CODE = 456;
    static final int INTENT_FLAG = 999;
    LocationEntity addedLocationEntity;
    OrderEntity orderEntity;
    CountryProfile countryProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add_order_receiver);

        orderEntity = getIntent().getParcelableExtra("order_entity");
        String country = ConfigPreferences.getString(ConfigPreferences.getPreferences(this), "Country");
        countryProfile = CountryProfile.getInsrtance(this, country);

        setToolbar();
        initViews();
        setSpinner();
        // Until a number is looked up, the list holds only the "add" entry.
        setLocations(new ArrayList<>());
    }

    private ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (PhoneKey p : countryProfile.getPhoneKey()) {
            keys.add(p.getCode());
        }
        return keys;
    }

    private void initViews() {
        phoneNumberText = findViewById(R.id.text1);
        receiverNameText = findViewById(R.id.text2);
        countryCodeText = findViewById(R.id.text5);
        spinner1 = findViewById(R.id.spinner1);
        nextButton = findViewById(R.id.button18);

        // The first phone key of the country is the default code, as in the sender step.
        ArrayList<String> keys = getKeys();
        countryCodeText.setText(keys.get(0));
        countryCodeText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, keys));
        countryCodeText.setEnabled(keys.size() > 1);
        countryCodeText.setOnClickListener(v -> countryCodeText.showDropDown());

        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete, valid number is looked up; anything else drops what the last lookup
                // filled in.
                String validNumber = getValidNumber(phoneNumberText.getText().toString());
                if (validNumber != null) {
                    checkNumberOnServer(validNumber);
                } else if (!receiverNameText.isEnabled()) {
                    receiverNameText.setEnabled(true);
                    receiverNameText.setText("");
                    setLocations(new ArrayList<>());
                }
            }
        });

        nextButton.setOnClickListener(v -> nextButtonPressed());
    }

    private void setSpinner() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, locations);
        spinner1.setAdapter(adapter);
        spinner1.setOnItemClickListener((parent, view, pos, id) -> {
            // The last item is the "add" entry
            if (pos >= adapter.getCount() - 1) {
                spinner1.setText("");
                goToAddLocation();
            }
        });
    }

    /**
     * Shows the receiver's saved locations followed by the "add" entry, and clears the selection.
     */
    private void setLocations(List<LocationEntity> favourites) {
        addedLocationEntity = null;
        adapter.clear();
        adapter.addAll(favourites);
        LocationEntity addEntry = new LocationEntity();
        addEntry.setTitle("Add Location..");
        adapter.add(addEntry);
        adapter.notifyDataSetChanged();
        spinner1.setText("");
        spinner1.clearFocus();
    }

    private void checkNumberOnServer(final String phoneNumber) {
        showProgressDialog("Getting Data..");
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        ParseCloud.callFunctionInBackground("getUserByUserID", params, (FunctionCallback<Object>) (object, e) -> {
            hideProgressDialog();
            List<LocationEntity> favourites = new ArrayList<>();
            if (e == null) {
                HashMap<String, Object> result = (HashMap<String, Object>) object;
                ParseObject user = (ParseObject) result.get("user");
                String name = user.getString("nickname");
                if (name != null) {
                    receiverNameText.setText(name);
                    receiverNameText.setEnabled(false);
                }
                ArrayList<ParseObject> favloc = (ArrayList<ParseObject>) result.get("favloc");
                for (ParseObject locationObject : favloc) {
                    ParseGeoPoint geoPoint = locationObject.getParseGeoPoint("geolocation");
                    // As in the sender step, a location without both coordinates is left out.
                    if (geoPoint != null && geoPoint.getLatitude() != 0.0 && geoPoint.getLongitude() != 0.0) {
                        LocationEntity location = new LocationEntity();
                        location.setObjectId(locationObject.getObjectId());
                        location.setTitle(locationObject.getString("locationtitle"));
                        location.setDescription(locationObject.getString("locationdescription"));
                        location.setNote(locationObject.getString("locationnote"));
                        location.setLocation(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                        location.setPrimary(locationObject.getBoolean("default"));
                        favourites.add(location);
                    }
                }
            } else {
                // A receiver without an account: the name is typed in and a location added.
                receiverNameText.setText("");
                receiverNameText.setEnabled(true);
            }
            setLocations(favourites);
        });
    }

    private void goToAddLocation() {
        Intent intent = new Intent(this, AddNewAddress1.class);
        intent.putExtra("type", getString(R.string.add_address));
        intent.putExtra("isFromRegister", false);
        intent.putExtra("isp2p", true);
        startActivityForResult(intent, ADD_LOCATION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_LOCATION_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                addedLocationEntity = data.getParcelableExtra("location_entity");
                if (addedLocationEntity != null) {
                    spinner1.setText(addedLocationEntity.getTitle());
                    spinner1.clearFocus();
                }
            }
        } else if (requestCode == INTENT_FLAG) {
            // The order was placed in the next step, so the sender step closes as well.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * The location is found by its title, as in the sender step: the one just added, else a saved
     * one of the receiver. Null when nothing matches.
     */
    private LocationEntity getSelectedLocation() {
        String selected = spinner1.getText().toString();
        if (addedLocationEntity != null && selected.equals(addedLocationEntity.getTitle())) {
            return addedLocationEntity;
        }
        // The last item is the "add" entry, never a location.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (adapter.getItem(i).toString().equals(selected)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    private void nextButtonPressed() {
        String validNumber = getValidNumber(phoneNumberText.getText().toString());
        LocationEntity deliveryLocation = getSelectedLocation();
        if (phoneNumberText.getText().toString().equals("")
                || receiverNameText.getText().toString().trim().length() == 0
                || spinner1.getText().toString().equals("")) {
            Toast.makeText(this, "Please fill All Fields!", Toast.LENGTH_SHORT).show();
        } else if (validNumber == null) {
            Toast.makeText(this, "the mobile number is not valid!", Toast.LENGTH_SHORT).show();
        } else if (deliveryLocation == null || deliveryLocation.getLocation() == null) {
            Toast.makeText(this, "Please choose the delivery location!", Toast.LENGTH_SHORT).show();
        } else {
            orderEntity.setReceiverPhoneNumber(validNumber);
            orderEntity.setReceiverName(receiverNameText.getText().toString());
            orderEntity.setDeliveryLocation(deliveryLocation);

            Intent intent = new Intent(this, BuyerAddOrderInfo.class);
            intent.putExtra("order_entity", orderEntity);
            startActivityForResult(intent, INTENT_FLAG);
        }
    }

    /**
     * The number in international format without spaces (e.g. "+962791234567"), or null when it
     * is not a valid number for the chosen country code.
     */
    private String getValidNumber(String number) {
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            int countryCode = Integer.parseInt(countryCodeText.getText().toString().replace("+", ""));
            String region = phoneNumberUtil.getRegionCodeForCountryCode(countryCode);
            Phonenumber.PhoneNumber phNumberProto = phoneNumberUtil.parse(number, region);
            if (phoneNumberUtil.isValidNumber(phNumberProto)) {
                return phoneNumberUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("\\s", "");
            }
        } catch (NumberParseException | NumberFormatException e) {
            // An empty or unreadable number or code is not valid.
        }
        return null;
    }

    private void showProgressDialog(String msg) {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(msg == null ? "loading" : msg);
        pd.show();
    }

    private void hideProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
