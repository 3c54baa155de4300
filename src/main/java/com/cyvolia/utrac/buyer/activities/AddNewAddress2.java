/*
 * Collects a title, description and note for a chosen location and saves them through the
 * updateMyFavoriteLocation cloud function. onCreate reads the extras, defaulting type to an empty
 * string. initViews then fills the text fields and, when a location arrived without any
 * description or address extra, reverse-geocodes it in the background to fill the description and
 * area. Saving sends one map to the cloud call. On success the screen either starts
 * BuyerHomeActivity for the registration flow or returns a LocationEntity to its caller; on
 * failure it shows the error and lets the user try again.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.main.utils.LocationUtils;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.HashMap;

public class AddNewAddress2 extends AppCompatActivity {

    /**
     * This activity will get the description and returns the result to previous activity within a locationEntity.
     */

    boolean isPrimary;
    String type;
    LatLng latLng;

    //UI
    EditText titleText;
    EditText addressText;
    EditText noteText;
    Button saveAddressButton;
    ProgressBar progressBar;
    String objectId;
    String address;
    String area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address2);
        if (getIntent().hasExtra("type")){
            this.type = getIntent().getStringExtra("type");
        }
        else{
            // Empty rather than null, so type.equals in saveAddressButtonClicked never throws. An
            // empty type is saved without objectid, yet setToolbar shows the edit title for it.
            this.type = "";
        }
        if (getIntent().hasExtra("location")){
            this.latLng = getIntent().getParcelableExtra("location");
        }
        if (getIntent().hasExtra("isPrimary")){
            this.isPrimary = getIntent().getBooleanExtra("isPrimary", false);
        }
        if (getIntent().hasExtra("objectId")){
            this.objectId = getIntent().getStringExtra("objectId");
        }
        // These fields stay null when the extras are absent. In that case area reaches the server
        // as null unless the geocoding fills it.
        if (getIntent().hasExtra("address")){
            this.address = getIntent().getStringExtra("address");
        }
        if (getIntent().hasExtra("area")){
            this.area = getIntent().getStringExtra("area");
        }

        setToolbar();
        initViews();
    }
    private void initViews(){
        titleText = findViewById(R.id.titleText);
        addressText = findViewById(R.id.addressText);
        noteText = findViewById(R.id.noteText);
        saveAddressButton = findViewById(R.id.button10);
        progressBar = findViewById(R.id.progressBar5);

        saveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddressButtonClicked();
            }
        });
        if (getIntent().hasExtra("description")){
            addressText.setText(getIntent().getStringExtra("description"));
        }
        if (getIntent().hasExtra("title")){
            titleText.setText(getIntent().getStringExtra("title"));
        }
        if (getIntent().hasExtra("note")){
            noteText.setText(getIntent().getStringExtra("note"));
        }
        // When a map location exists the description field is hidden, yet its text is still what
        // gets validated and saved.
        if (latLng != null){
            addressText.setVisibility(View.GONE);
        }
        // Geocoding runs only when the description is still empty after prefilling, a location
        // exists, and no address extra was given. For example, a location passed with neither
        // description nor address shows the progress bar and starts the lookup.
        if (addressText.getText().toString().equals("") && latLng != null){
            if (address == null){
                progressBar.setVisibility(View.VISIBLE);
                getAddressFromLocation();
            }
            else{
                addressText.setText(address);
            }

        }

    }

    private void getAddressFromLocation(){
        new AsyncTask<Object, Object, HashMap<String, Object>>() {
            @Override
            protected HashMap<String, Object> doInBackground(Object... objects) {
                return LocationUtils.getAddressFromLocation(AddNewAddress2.this, latLng);
            }
            @Override
            public void onPostExecute(HashMap<String, Object> map){
                // Checks the view field for null before using it when the task finishes.
                if (addressText != null){
                    // the location may have no address
                    if (map != null){
                        // Only an empty field is filled, so text set from an extra is never
                        // overwritten; the area is taken whenever a map is returned.
                        if (addressText.getText().toString().equals("")){
                            addressText.setText((String)map.get("full_address"));
                        }
                        area = (String) map.get("address");
                    }
                    // Hidden whether or not an address was found.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void saveAddressButtonClicked(){
        // Title and description must both be non-empty; the note may be empty and is then sent as
        // an empty string.
        if (!titleText.getText().toString().equals("") && !addressText.getText().toString().equals("")){
            // Stays disabled until the callback so repeated taps cannot send duplicate saves; the
            // error branch enables it again.
            saveAddressButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            // if both title and text has something in them then send the data to the update cloud api
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("locationtitle", titleText.getText().toString());
            map.put("locationdescription", addressText.getText().toString());
            map.put("locationarea", area);
            map.put("locationnote", noteText.getText().toString());
            map.put("defaultflage", isPrimary);
            if (latLng != null){
                map.put("currentgeolocation", new ParseGeoPoint(latLng.latitude, latLng.longitude));
            }
            // objectid is sent only when type equals the edit_address string; any other type
            // leaves it out of the map.
            if (type.equals(getString(R.string.edit_address))){
                // if you are in form editing page.
                map.put("objectid", objectId);
            }
            ParseCloud.callFunctionInBackground("updateMyFavoriteLocation", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e == null){
                        progressBar.setVisibility(View.GONE);
                        // In the registration flow, finishAffinity closes this task's activities
                        // and the home screen is started instead of returning a result.
                        if (getIntent().getBooleanExtra("isFromRegister", false)){
                            Intent intent = new Intent(AddNewAddress2.this, BuyerHomeActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        }
                        else {
                            Intent intent = new Intent();
                            LocationEntity entity = getLocationEntity();
                            // The returned object supplies the objectId for the entity; when it is
                            // null the entity carries no id.
                            ParseObject parseObject = (ParseObject) object;
                            if (parseObject != null) {
                                entity.setObjectId(parseObject.getObjectId());
                            }
                            intent.putExtra("location_entity", entity);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                    else{
                        ParseErrors.showError(AddNewAddress2.this, e);
                        progressBar.setVisibility(View.GONE);
                        saveAddressButton.setEnabled(true);
                        Log.d("reached", "error: "+e.getCode());
                    }
                }
            });

        }
        else{
            Toast.makeText(this, getString(R.string.please_write_title_and_address), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the entity from the current field text. The area is not included, and the save
     * callback sets the objectId afterwards.
     */
    private LocationEntity getLocationEntity(){
        LocationEntity entity = new LocationEntity();
        entity.setTitle(titleText.getText().toString());
        entity.setDescription(addressText.getText().toString());
        entity.setNote(noteText.getText().toString());
        entity.setPrimary(isPrimary);
        entity.setLocation(latLng);
        return entity;
    }
    private void setToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // type is never null here, because onCreate defaults it to an empty string, and that value
        // falls through to the edit title.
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

}
