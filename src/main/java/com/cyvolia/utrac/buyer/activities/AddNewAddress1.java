/*
 * Lets the user pick a point on a map for a new or edited address, hands it on to AddNewAddress2,
 * and passes that screen's result back. onCreate copies the optional intent extras into fields,
 * sets the toolbar and builds the views. Building the views creates the LocationPicker and starts
 * it once a location permission is held. The save button reverse-geocodes the marker position on a
 * background thread before forwarding it, while the manual button forwards the location received
 * in the intent unchanged. When the second screen returns RESULT_OK, its location_entity extra is
 * relayed to this screen's caller and this screen finishes.
 */
package com.cyvolia.utrac.buyer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.helpers.LocationPicker;
import com.cyvolia.utrac.main.utils.LocationUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class AddNewAddress1 extends AppCompatActivity {

    /**
     * This activity is used twice one for adding new address and form editing,
     * this activity gets the new location from map or if manual location is checked uses previous passed location.
     */

    ProgressDialog pd;
    /**
     * Created in setupLocationPicker and null until then, which is why the lifecycle and save
     * methods check it.
     */
    LocationPicker locationPicker;

    //location intent extras
    boolean isPrimary;
    /**
     * An absent extra leaves its field null, or false for the booleans, and goToNextActivity then
     * leaves out the matching extra.
     */
    String type;
    LatLng latLng;
    String addressText;
    String areaText;
    String noteText;
    String titleText;
    String objectId;


    Button saveLocationButton;
    Button manualAddressButton;
    boolean isp2p;

    ConstraintLayout constraintLayout;

     /**
      * Request code matched in onRequestPermissionsResult; MY_ACTIVITY_REQUEST likewise identifies
      * the AddNewAddress2 result in onActivityResult.
      */
     static final int permissionFlag = 333;
    static final int MY_ACTIVITY_REQUEST = 111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address1);
        if (getIntent().hasExtra("type")){
            this.type = getIntent().getStringExtra("type");
        }
        if (getIntent().hasExtra("isPrimary")){
            this.isPrimary = getIntent().getBooleanExtra("isPrimary", false);
        }
        if (getIntent().hasExtra("location")){
            this.latLng = getIntent().getParcelableExtra("location");
        }
        if (getIntent().hasExtra("description")){
            this.addressText = getIntent().getStringExtra("description");
        }
        if (getIntent().hasExtra("area")){
            this.areaText = getIntent().getStringExtra("area");
        }
        if (getIntent().hasExtra("note")){
            this.noteText = getIntent().getStringExtra("note");
        }
        if (getIntent().hasExtra("title")){
            this.titleText = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("objectId")){
            this.objectId = getIntent().getStringExtra("objectId");
        }
        if (getIntent().hasExtra("isp2p")){
            this.isp2p = getIntent().getBooleanExtra("isp2p", false);
        }
        // Order matters: setToolbar reads type, and initViews reads objectId, isp2p and latLng, so
        // every extra has to be read before these two calls.
        setToolbar();
        initViews();

    }

    private void initViews(){
        manualAddressButton = findViewById(R.id.button8);
        // Made visible only when no objectId was passed; isp2p is checked afterwards, so it hides
        // the button whether or not objectId is set.
        if (objectId == null){
            manualAddressButton.setVisibility(View.VISIBLE);
        }
        if (isp2p){
            manualAddressButton.setVisibility(View.GONE);
        }

        saveLocationButton = findViewById(R.id.button9);
        constraintLayout = findViewById(R.id.constraintLayout);
        manualAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the location that came in the intent, not the marker's position; if
                // latLng is null, no location extra is sent.
                goToNextActivity(latLng);
            }
        });
        saveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocationButtonClicked();
            }
        });
        setupLocationPicker();
    }

    private void setupLocationPicker(){
        // Seeded with the incoming latLng, which is null when no location extra was given.
        locationPicker = new LocationPicker(this, constraintLayout, latLng, false);
        locationPicker.showMap();
        locationPicker.showSearch();

        startLocationPicker();
    }

    private void startLocationPicker(){
        // Goes ahead if either fine or coarse location is already granted. Only when both are
        // denied is fine location requested, and a grant brings control back here through
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  permissionFlag);
        }
        else{
            locationPicker.start();
            locationPicker.onStart();
        }


    }

    private void saveLocationButtonClicked() {
        // we take the location from the locationpicker if exists and then get the address from it.
        if (locationPicker != null){
            if (locationPicker.getMarker() != null){
                getAddressFromLocation(locationPicker.getMarker().getPosition());
            }
            else{
                Toast.makeText(this, getString(R.string.please_choose_a_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getAddressFromLocation(final LatLng position){
        // The dialog stays up until onPostExecute dismisses it, which happens on both of its
        // branches.
        showProgressDialog("Saving..");
        new AsyncTask<Object, Object, HashMap<String, Object>>() {
            @Override
            protected HashMap<String, Object> doInBackground(Object... objects) {
                // Runs on the background thread; a null map means no address was found for the
                // point.
                return LocationUtils.getAddressFromLocation(AddNewAddress1.this, position);
            }
            @Override
            public void onPostExecute(HashMap<String, Object> map){
                if (map != null){
                    hideProgressDialog();
                    // full_address becomes the description and address becomes the area, but
                    // goToNextActivity only uses them when the picker itself returns no address.
                    addressText = (String) map.get("full_address");
                    areaText = (String) map.get("address");
                    goToNextActivity(locationPicker.getMarker().getPosition());
                }
                else{
                    hideProgressDialog();
                    Toast.makeText(AddNewAddress1.this, "This Location has no address!", Toast.LENGTH_SHORT).show();

                }
            }
        }.execute();
    }

    private void goToNextActivity(final LatLng location){
        Intent intent = new Intent(this, AddNewAddress2.class);
        intent.putExtra("isPrimary", isPrimary);
        if (type != null){
            intent.putExtra("type", type);
        }
        // The description comes from the picker's address when it has one. Otherwise it comes from
        // addressText and areaText, which hold either the intent values or the geocoded ones. The
        // area is sent only on that fallback path.
        if (locationPicker != null){
            if (locationPicker.getAddress() != null){
                intent.putExtra("description", locationPicker.getAddress());
            }
            else{
                if (addressText != null){
                    intent.putExtra("description", addressText);
                }
                if (areaText != null){
                    intent.putExtra("area", areaText);
                }
            }
        }
        else{
            if (addressText != null){
                intent.putExtra("description", addressText);
            }
            if (areaText != null){
                intent.putExtra("area", areaText);
            }
        }
        if (titleText != null){
            intent.putExtra("title", titleText);
        }
        if (noteText != null){
            intent.putExtra("note", noteText);
        }
        if (location != null){
            intent.putExtra("location", location);
        }
        if (objectId != null){
            intent.putExtra("objectId", objectId);
        }
        // Defaults to false when the caller did not set the flag; AddNewAddress2 uses it to choose
        // between opening the home screen and returning a result.
        intent.putExtra("isFromRegister", getIntent().getBooleanExtra("isFromRegister", false));
        // The outcome comes back in onActivityResult under MY_ACTIVITY_REQUEST.
        startActivityForResult(intent, MY_ACTIVITY_REQUEST);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionFlag){
            // The arrays can arrive empty, so the length is checked first; a denial leaves the
            // picker unstarted.
            if (grantResults.length > 0){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startLocationPicker();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Forwards the activity lifecycle to the picker; startLocationPicker also calls its
        // onStart when permission is already held.
        if (locationPicker != null){
            locationPicker.onStart();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (locationPicker != null){
            locationPicker.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // Only the AddNewAddress2 request is handled. The saved entity is copied into a new
            // result intent so the screen that opened this one receives it, and both address
            // screens close.
            if (requestCode == MY_ACTIVITY_REQUEST){
                Intent intent = new Intent();
                intent.putExtra("location_entity", (Parcelable) data.getParcelableExtra("location_entity"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void setToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // With no type extra, the default title is kept. Any value other than the add_address
        // string shows the edit title.
        if (type != null){
            if (type.equals(getString(R.string.add_address))){
                getSupportActionBar().setTitle(getString(R.string.add_address));
            }
            else{
                getSupportActionBar().setTitle(getString(R.string.edit_address));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void showProgressDialog(String message){
        // Dismisses any earlier dialog first so repeated saves never stack dialogs; a null message
        // falls back to "loading".
        if (pd != null) pd.dismiss();
        pd = new ProgressDialog(this );
        pd.setCanceledOnTouchOutside(false);
        if (message == null) message = "loading";
        pd.setMessage(message);
        pd.show();
    }

    private void hideProgressDialog(){
        // Assumes showProgressDialog has already run, since pd is null before that.
        pd.dismiss();
    }
}
