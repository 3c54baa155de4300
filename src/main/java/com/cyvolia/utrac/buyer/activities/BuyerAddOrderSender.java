/*
 * Collects the sender half of an order (phone number with country code, name, amount and a pickup
 * location) and passes it as an OrderEntity to BuyerAddOrderReceiver. A segmented toggle picks
 * between "Me", which fills the fields from the logged-in Parse user, and a mode where the number
 * is typed. Each phone text that validates triggers a Parse cloud lookup, which fills the name and
 * rebuilds the location dropdown from the returned favourites plus mode-specific action entries.
 * Picks returned from the Places autocomplete or the add-location screen are kept in fields and
 * later matched against the dropdown text by title. The Google API client is connected between
 * onStart and onStop and is read only when "Current Location.." is chosen. A RESULT_OK from the
 * receiver screen closes this screen too.
 */
package com.cyvolia.utrac.buyer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.buyer.entities.OrderEntity;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.data.PhoneKey;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the Google API client callbacks, but all three are empty, so connection state is read
 * only through isConnected in setupOrderEntity.
 */
public class BuyerAddOrderSender extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    EditText totalAmountText, phoneNumberText, buyerNameText;
    AutoCompleteTextView countryCodeText;
    MaterialBetterSpinner spinner1;
    Button nextButton;

    /**
     * Backing list handed to adapter in setSpinners; entries are added and removed through the
     * adapter, not directly.
     */
    private List<LocationEntity> locations = new ArrayList<>();


    /**
     * Dropdown adapter for spinner1; the local adapter in initViews is a separate one for country
     * codes.
     */
    ArrayAdapter<LocationEntity> adapter;
    ProgressDialog pd;
    ProgressBar progressBar;
    SegmentedGroup segmented;
    /**
     * Request code for the Places autocomplete screen opened from the "Add New.." entry.
     */
    static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 123;
    /**
     * Request code for the AddNewAddress1 screen opened from the "Add Location.." entry.
     */
    static final int ADD_LOCATION_REQUEST_CODE = 456;
    /**
     * Request code for the receiver screen; a RESULT_OK from it finishes this activity as well.
     */
    static final int INTENT_FLAG = 999;
    /**
     * Permission request code; onRequestPermissionsResult re-runs nextButtonPressed when it is
     * granted.
     */
    static final int permissionFlag = 333;
    /**
     * Latest Places pick and latest newly added location, compared with the spinner text by title
     * in setupOrderEntity and reset to null by clearLocations.
     */
    LocationEntity autoCompleteEntity, favouriteLocationEntity;
    GoogleApiClient mGoogleApiClient;

    String country;
    CountryProfile countryProfile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_sender);

        // Country comes from stored preferences and must be set before initViews, because getKeys
        // and the country code field read countryProfile.
        country = ConfigPreferences.getString(ConfigPreferences.getPreferences(this), "Country");
        countryProfile = CountryProfile.getInsrtance(this, country);

        setToolbar();
        initViews();
        // setSpinners must run before setSegmented, since setSegmented can reach clearLocations,
        // which uses adapter.
        setSpinners();
        setSegmented();
        initLocationService();
    }

    private ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        // Builds a fresh list of dial codes on each call; initViews calls it twice.
        for (PhoneKey p : countryProfile.getPhoneKey()) {
            keys.add(p.getCode());
        }
        return keys;
    }

    private void initLocationService() {
        // The null check builds the client once per activity instance; connecting is left to
        // onStart.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void initViews() {
        phoneNumberText = findViewById(R.id.text1);
        buyerNameText = findViewById(R.id.text2);
        totalAmountText = findViewById(R.id.text4);

        countryCodeText = findViewById(R.id.text5);



        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, getKeys());
        // Defaults to the profile's first phone key, so the profile needs at least one key or
        // get(0) throws.
        countryCodeText.setText(countryProfile.getPhoneKey().get(0).getCode());
        countryCodeText.setAdapter(adapter);
        // With a single dial code there is nothing to choose, so the field is locked to it.
        if (getKeys().size() <= 1) {
            countryCodeText.setEnabled(false);
        }
        // A tap opens the full suggestion list without typing a prefix.
        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCodeText.showDropDown();
            }
        });



        spinner1 = findViewById(R.id.spinner1);
        progressBar = findViewById(R.id.progressBar15);
        nextButton = findViewById(R.id.button18);

        phoneNumberText.addTextChangedListener(new TextWatcher() { // listener when finished typing the number
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on every change, so each edit that forms a valid number
                // starts a new server lookup; an empty field does nothing and leaves the name and
                // dropdown as they are.
                if (!phoneNumberText.getText().toString().equals("")) {
                    if (validateUsing_libphonenumber(phoneNumberText.getText().toString())) {
                        checkNumberOnServer(getValidNumber(phoneNumberText.getText().toString()));
                    } else {
                        // The name is unlocked and cleared only if a lookup had locked it; the
                        // dropdown is emptied so favourites of an earlier number can no longer be
                        // picked.
                        if (!buyerNameText.isEnabled()) {
                            buyerNameText.setEnabled(true);
                            buyerNameText.setText("");
                        }
                        clearLocations();
                    }
                }

            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonPressed();
            }
        });

        segmented = findViewById(R.id.segmented2);
        segmented.setTintColor(getResources().getColor(R.color.colorPrimary));

        // Switching tabs re-runs setSegmented, which resets the fields for the new mode.
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setSegmented();
            }
        });


    }

    private void setSpinners() {
        adapter = new ArrayAdapter<LocationEntity>(
                this, android.R.layout.simple_dropdown_item_1line, locations);
        spinner1.setAdapter(adapter);
        // Regular entries only put their text into the spinner. The selection is kept as that text
        // and resolved later in setupOrderEntity.
        spinner1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The last item is the "add" entry
                if (pos >= adapter.getCount() - 1) {
                    // The mode is read from the checked button's label, compared with the literal
                    // "Me". For example, in "Me" mode with two favourites the count is 4 (fav,
                    // fav, "Current Location..", "Add Location.."), so only pos 3 opens the add
                    // screen and pos 2 stays as plain text.
                    int id1 = segmented.getCheckedRadioButtonId();
                    RadioButton radioButton = segmented.findViewById(id1);
                    String radioButtonText = radioButton.getText().toString();
                    if (radioButtonText.equals("Me")) {
                        // The action label is cleared so it never stands as the selection;
                        // onActivityResult writes the chosen title back on success.
                        spinner1.setText("");
                        goToAddLocation();
                    } else {
                        spinner1.setText("");
                        showAutoComplete();
                    }
                }

            }
        });
    }

    /**
     * The "Me" branch writes the username into the phone field, and that triggers the text watcher
     * and so a lookup. The name is locked only when the user has a nickname. The other branch
     * clears and unlocks both fields, and the emptied phone text makes the watcher do nothing.
     * Both branches reset the spinner text.
     */
    private void setSegmented() {
        int id = segmented.getCheckedRadioButtonId();
        RadioButton radioButton = segmented.findViewById(id);
        String radioButtonText = radioButton.getText().toString();
        if (radioButtonText.equals("Me")) {
            ParseUser parseUser = ParseUser.getCurrentUser();
            if (parseUser != null) {
                phoneNumberText.setText(parseUser.getUsername());
                phoneNumberText.setEnabled(false);
                String name = parseUser.getString("nickname");
                if (name != null) {
                    buyerNameText.setText(name);
                    buyerNameText.setEnabled(false);
                }
            }

        } else {
            clearLocations();
            phoneNumberText.setEnabled(true);
            buyerNameText.setEnabled(true);
            phoneNumberText.setText("");
            buyerNameText.setText("");
        }
        spinner1.setText("");
        spinner1.clearFocus();
    }


    private void showAutoComplete() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryISO = countryProfile.getCountryISO();
        // Asks the Places widget for ID, name, address and coordinates, with results restricted to
        // the profile's country ISO code.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry(countryISO).build(this);
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, which leaves the spinner empty because it
        // was cleared before launching.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                autoCompleteEntity = new LocationEntity();
                // The title is the place name, the same text written into the spinner, so the
                // title match in setupOrderEntity picks up these coordinates.
                autoCompleteEntity.setTitle(place.getName().toString());
                autoCompleteEntity.setLocation(place.getLatLng());
                spinner1.setText(place.getName().toString());
                spinner1.clearFocus();
            }
        } else if (requestCode == ADD_LOCATION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The add-location screen must return the new entry as a "location_entity" extra.
                LocationEntity locationEntity = data.getParcelableExtra("location_entity");
                favouriteLocationEntity = locationEntity;
                spinner1.setText(locationEntity.getTitle());
                spinner1.clearFocus();
            }
        } else if (requestCode == INTENT_FLAG) {
            if (resultCode == RESULT_OK) {
                // The order was completed downstream, so this screen is closed too.
                finish();
            }
        }
    }


    /**
     * Checks run in order: all fields present, phone valid, location permission (only for "Current
     * Location.." when neither fine nor coarse is granted), location services on, and the mode
     * rule. Only the first failing check acts.
     */
    private void nextButtonPressed() {
        // Check if all fields are filled
        if (allFieldsAreEntered()) {
            if (validateUsing_libphonenumber(phoneNumberText.getText().toString())) {
                if (
                        spinner1.getText().toString().equals("Current Location..")
                                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Only fine location is requested; a grant re-enters this method through
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            permissionFlag);
                }
                else if (!isLocationEnabled(this)) {
                    showNoLocationServiceDialogBox();
                }
                else {
                    int id = segmented.getCheckedRadioButtonId();
                    RadioButton radioButton = segmented.findViewById(id);
                    String radioButtonText = radioButton.getText().toString();
                    // Passes in "Me" mode, when nobody is logged in, or when the normalized typed
                    // number differs from the username. Typing one's own number in the other mode
                    // is refused with a toast.
                    if (radioButtonText.equals("Me") || ParseUser.getCurrentUser() == null || !getValidNumber(phoneNumberText.getText().toString()).equals(ParseUser.getCurrentUser().getUsername())) {
                        setupOrderEntity();
                    } else {
                        Toast.makeText(BuyerAddOrderSender.this, "Please Choose (Me)!", Toast.LENGTH_SHORT).show();
                    }

                }

            } else {
                Toast.makeText(BuyerAddOrderSender.this, "the mobile number is not valid!", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(BuyerAddOrderSender.this, "Please fill All Fields!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK opens the system location settings, with a missing settings screen silently ignored, and
     * Quit only dismisses. The user must press Next again afterwards.
     */
    private void showNoLocationServiceDialogBox() {
        AlertDialog.Builder builder;
        // Uses the platform Material alert theme on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("")
                .setMessage("Please Activate Location Service from Settings")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .show();
    }

    /**
     * Connection events need no handling here because setupOrderEntity checks isConnected itself.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * LOCATION_MODE 0 means off, so any nonzero mode counts as enabled; a missing setting is
     * treated as off.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;// Could not get location mode, so return false
        }
        return locationMode != 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case (permissionFlag): {
                // Only one permission is requested, so grantResults[0] is fine location; a denial
                // does nothing and the user stays on the form.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    nextButtonPressed();
                }
            }
        }
        // super is called for every request code, including this one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Only the name is trimmed; a phone field holding just spaces passes here and is rejected
     * later by validation.
     */
    private boolean allFieldsAreEntered() {
        return !(
                phoneNumberText.getText().toString().equals("") ||
                        buyerNameText.getText().toString().trim().length() == 0 ||
                        totalAmountText.getText().toString().equals("") ||
                        countryCodeText.getText().toString().equals("") ||
                        spinner1.getText().toString().equals("")
        );
    }

    private void setupOrderEntity() {
        // The dialog is shown and hidden within this call, with no background work between.
        showProgressDialog("loading..");

        OrderEntity orderEntity = new OrderEntity();
        if (totalAmountText.getText().length() > 0) {
            // The amount is passed on as the raw entered text.
            orderEntity.setPriceValue(totalAmountText.getText().toString());
        }

        // Stores the normalized international form produced by getValidNumber, not the typed text.
        orderEntity.setSenderPhoneNumber(getValidNumber(phoneNumberText.getText().toString()));
        orderEntity.setSenderName(buyerNameText.getText().toString());

        // The selection is resolved by text in a fixed order: Places pick, newly added location,
        // "Current Location..", then the loaded favourites. The first title match wins.
        if (!spinner1.getText().toString().equals("")) {
            if (autoCompleteEntity != null && spinner1.getText().toString().equals(autoCompleteEntity.getTitle())) {
                orderEntity.setSenderLocation(autoCompleteEntity.getLocation());
            } else if (favouriteLocationEntity != null && spinner1.getText().toString().equals(favouriteLocationEntity.getTitle())) {
                orderEntity.setSenderLocation(favouriteLocationEntity.getLocation());
                // A saved location also carries its object ID, so the order refers to the stored
                // favourite.
                orderEntity.setSenderFavLocationId(favouriteLocationEntity.getObjectId());
            } else if (spinner1.getText().toString().equals("Current Location..")) {
                if (
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            permissionFlag);
                } else {
                    // The last known fused location is read only when the client is connected. A
                    // null location aborts without leaving the screen.
                    if (mGoogleApiClient.isConnected()) {
                        Location location = LocationServices.FusedLocationApi
                                .getLastLocation(mGoogleApiClient);
                        if (location == null) {
                            Toast.makeText(this, "Could not get your current location!", Toast.LENGTH_LONG).show();
                            hideProgressDialog();
                            return;
                        }
                        orderEntity.setSenderLocation(new LatLng(location.getLatitude(), location.getLongitude()));

                    } else {
                        // When not connected, the toast is shown but the order still goes on
                        // without a sender location.
                        Toast.makeText(this, "Could not get your current location!", Toast.LENGTH_LONG).show();
                    }
                }


            }
            // Otherwise look the selection up among the loaded favourite locations
            else {
                // The loop stops before the last adapter entry, the action item, and compares each
                // entry's toString with the spinner text. An entry without coordinates ends the
                // search with no location set.
                for (int i = 0; i < adapter.getCount() - 1; i++) {
                    if (adapter.getItem(i).toString().equals(spinner1.getText().toString())) {
                        if (adapter.getItem(i).getLocation() != null) {
                            orderEntity.setSenderLocation(adapter.getItem(i).getLocation());
                            orderEntity.setSenderFavLocationId(adapter.getItem(i).getObjectId());
                        }
                        break;
                    }
                }
            }

        }

        hideProgressDialog();
        Intent intent = new Intent(this, BuyerAddOrderReceiver.class);
        intent.putExtra("order_entity", orderEntity);
        // Launched for a result under INTENT_FLAG so that its RESULT_OK closes this screen too.
        startActivityForResult(intent, INTENT_FLAG);
    }

    private void checkNumberOnServer(final String phoneNumber) {
        // The previous selection may belong to another number, so it is cleared before the lookup.
        spinner1.setText("");
        spinner1.clearFocus();
        showProgressDialog("Getting Data..");
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        // Calls the cloud function "getUserByUserID". The reply is expected to be a map with a
        // "user" object and a "favloc" list of location objects.
        ParseCloud.callFunctionInBackground("getUserByUserID", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    HashMap<String, Object> result = (HashMap<String, Object>) object;
                    ParseObject user = (ParseObject) result.get("user");
                    String name = user.getString("nickname");
                    if (name != null) {
                        buyerNameText.setText(name);
                        buyerNameText.setEnabled(false);
                    }
                    ArrayList<ParseObject> temp = (ArrayList<ParseObject>) result.get("favloc");
                    // The old entries are cleared only once a reply arrives, so a failed lookup
                    // leaves the dropdown as it was.
                    clearLocations();
                    for (int i = 0; i < temp.size(); i++) {
                        ParseObject locationObject = temp.get(i);

                        LocationEntity location = new LocationEntity();
                        location.setDescription(locationObject.getString("locationdescription"));
                        location.setObjectId(locationObject.getObjectId());
                        location.setNote(locationObject.getString("locationnote"));

                        ParseGeoPoint geoPoint = locationObject.getParseGeoPoint("geolocation");
                        if (geoPoint != null) {
                            // Favourites without a geopoint, or with either coordinate exactly
                            // 0.0, are left out. For example (0.0, 31.2) is skipped because its
                            // latitude is zero.
                            if (geoPoint.getLatitude() != 0.0 && geoPoint.getLongitude() != 0.0) {
                                LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                                location.setLocation(latLng);
                                location.setPrimary(locationObject.getBoolean("default"));
                                location.setTitle(locationObject.getString("locationtitle"));
                                adapter.add(location);
                            }
                        }
                    }
                    // Action entries are appended after the favourites. "Me" gets "Current
                    // Location.." then "Add Location..", which keeps the add entry last as
                    // onItemClick needs; the other mode gets "Add New..".
                    int id = segmented.getCheckedRadioButtonId();
                    RadioButton radioButton = segmented.findViewById(id);
                    String radioButtonText = radioButton.getText().toString();
                    if (radioButtonText.equals("Me")) {
                        addCurrentLocationItem();
                        addFavouriteLocationItem();
                    } else {
                        addPlacePickerItem();
                    }
                    adapter.notifyDataSetChanged();
                    hideProgressDialog();

                } else {
                    // On error the cause is shown and the name field is cleared and unlocked for
                    // manual entry.
                    ParseErrors.showError(BuyerAddOrderSender.this, e);
                    numberDoesNotExists();
                }


            }
        });
    }

    private void goToAddLocation() {
        Intent intent = new Intent(this, AddNewAddress1.class);
        // Extras tell AddNewAddress1 it is not opened from registration and is in p2p mode; the
        // entry comes back through ADD_LOCATION_REQUEST_CODE.
        intent.putExtra("type", getString(R.string.add_address));
        intent.putExtra("isFromRegister", false);
        intent.putExtra("isp2p", true);
        startActivityForResult(intent, ADD_LOCATION_REQUEST_CODE);
    }

    private void addFavouriteLocationItem() {
        // A title-only placeholder; its role comes from being the last entry, not from its text.
        LocationEntity temp = new LocationEntity();
        temp.setTitle("Add Location..");
        adapter.add(temp);
    }

    private void addCurrentLocationItem() {
        // Placeholder whose exact title "Current Location.." is matched in nextButtonPressed and
        // setupOrderEntity, so the strings must stay identical.
        LocationEntity temp = new LocationEntity();
        temp.setTitle("Current Location..");
        adapter.add(temp);
    }


    private void numberDoesNotExists() {
        // Resets the name after a failed lookup so it can be typed by hand.
        hideProgressDialog();
        buyerNameText.setText("");
        buyerNameText.setEnabled(true);
    }

    private void addPlacePickerItem() {
        // Title-only placeholder that onItemClick treats as the Places search trigger because it
        // is last.
        LocationEntity placeSearchEntity = new LocationEntity();
        placeSearchEntity.setTitle("Add New..");
        adapter.add(placeSearchEntity);
    }

    private void clearLocations() {
        // Both picked entities are reset so setupOrderEntity cannot match a pick made for an
        // earlier number.
        autoCompleteEntity = null;
        favouriteLocationEntity = null;
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

     private boolean validateUsing_libphonenumber(String phnumber) {
         try {

                 // The region comes from the country code field, so changing the code changes how
                 // the same digits validate. A code with no region yields "ZZ", and then only a
                 // number written with its own + prefix can parse.
                 String countryCode = countryCodeText.getText().toString();
                 String region="";
                 PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                 // Integer.parseInt accepts a leading "+", so "+44" parses as 44 here. The
                 // fallback runs only for other text, and a second NumberFormatException makes
                 // this method return false.
                 try {
                     region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
                 }
                 catch (NumberFormatException e){
                     countryCode = countryCode.replace("+","00");
                     region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
                 }
                 Phonenumber.PhoneNumber phNumberProto = null;
                 try {
                     // A parse failure is only printed, which leaves phNumberProto null for the
                     // next step.
                     phNumberProto = phoneNumberUtil.parse(phnumber, region);
                 } catch (NumberParseException e) {
                     System.err.println(e);
                 }
                 boolean isValid = phoneNumberUtil.isValidNumber(phNumberProto);

                 if (isValid)
                     return true;
                 else
                     return false;

         } catch (NullPointerException | NumberFormatException exception) {
             // The outer catch turns a NullPointerException or NumberFormatException from any step
             // into false.
             return false;
         }
    }
    /**
     * Repeats the region and parse steps of validateUsing_libphonenumber. It returns the
     * INTERNATIONAL format or null when the code is not numeric, the number does not parse, or it
     * is invalid.
     */
    private String getValidNumber(String phnumber) {
        try {

                 String countryCode = countryCodeText.getText().toString();
                 String region="";
                 Phonenumber.PhoneNumber phNumberProto = null;
                 PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                 try {
                     region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
                 }
                 catch (NumberFormatException e){
                     countryCode = countryCode.replace("+","00");
                     region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
                 }
                 try {
                     phNumberProto = phoneNumberUtil.parse(phnumber, region);
                 } catch (NumberParseException e) {
                     System.err.println(e);
                 }
                 boolean isValid = phoneNumberUtil.isValidNumber(phNumberProto);
                 if (isValid && phNumberProto != null) {
                     // Only whitespace is stripped from the INTERNATIONAL form, so the result
                     // starts with + and the country code. This string is what the server lookup,
                     // the order and the username comparison use.
                     phnumber = phoneNumberUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("\\s", "");
                     return phnumber;
                 } else
                     return null;

        }
         catch (NullPointerException | NumberFormatException exception){
                return null;
         }
    }

    private void showProgressDialog(String msg) {
        // One dialog is created and reused; a null message shows "loading". hideProgressDialog
        // dismisses it, and it can be shown again.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
        }

        if (msg == null) {
            pd.setMessage("loading");
        } else {
            pd.setMessage(msg);
        }

        pd.show();
    }

    private void hideProgressDialog() {
        // Expects pd to exist already; every call here follows a showProgressDialog.
        pd.dismiss();
    }

    @Override
    protected void onStart() {
        // connect is asynchronous and is paired with the disconnect in onStop, so the client is
        // usable only while the screen is visible, and even then not at once.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    private void setToolbar(){
        // Expects the theme to supply an action bar; the enabled up arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
