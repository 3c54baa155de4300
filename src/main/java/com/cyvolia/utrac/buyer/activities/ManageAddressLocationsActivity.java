/*
 * Shows the buyer's saved address locations, fetched from the getMyFavoriteLocation Parse cloud
 * function, and lets the user add, edit, expand, delete or mark one as primary. onStart calls
 * getData each time the screen becomes visible, so the list is cleared and rebuilt after returning
 * from the add or edit screens. The adapter reports card taps back through the four listener
 * interfaces this activity implements. Both the fetch and those handlers change adapter.entities,
 * the list the adapter displays. When opened with isFromRegister true, the skip button and the
 * back key both go to the buyer home screen instead of returning.
 */
package com.cyvolia.utrac.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.buyer.adapters.LocationsAdapter;
import com.cyvolia.utrac.buyer.entities.LocationEntity;
import com.cyvolia.utrac.main.utils.ParseErrors;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageAddressLocationsActivity extends AppCompatActivity implements LocationsAdapter.OnEditCardClicked, LocationsAdapter.OnSetAsPrimaryClicked, LocationsAdapter.OnCardClicked, LocationsAdapter.OnDeleteCardClicked {

    /**
     * Read from the intent in onCreate. It picks the skip button or the toolbar up arrow, decides
     * where back goes, and is passed on to the add screen.
     */
    boolean isFromRegister;
    /**
     * Set to true only after a fetch returns no locations, so the first address added from an
     * empty list is sent as primary; it stays false until the first fetch completes.
     */
    boolean isPrimary;
    LocationsAdapter adapter;

    TextView manageText;
    ImageView noAddressImage;
    TextView noAddressTitle;
    TextView noAddressText;

    Button skipButton;
    Button addNewAddressButton;
    RecyclerView recyclerView;
    LinearLayoutManager cardLayoutManager;
    ProgressBar progressBar;
    /**
     * A fade from full opacity to 0.8, attached to the add button when it is tapped.
     */
    AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_address_locations);


        // Without the extra, isFromRegister keeps its default of false.
        if (getIntent().hasExtra("isFromRegister")) {
            isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
        }

        // The registration flow shows the skip button and no up arrow; otherwise setToolbar
        // enables up navigation.
        if (isFromRegister) {
            skipButton = findViewById(R.id.button11);
            skipButton.setVisibility(View.VISIBLE);

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            });
        } else {
            setToolbar();
        }
        // The adapter must exist here, because onStart runs after onCreate and immediately fills
        // adapter.entities.
        initViews();

    }

    private void initViews() {
        manageText = findViewById(R.id.textView24);
        noAddressTitle = findViewById(R.id.textView26);
        noAddressText = findViewById(R.id.textView25);
        noAddressImage = findViewById(R.id.imageView15);
        progressBar = findViewById(R.id.progressBar4);
        addNewAddressButton = findViewById(R.id.button5);
        addNewAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(buttonClick);
                Intent intent = new Intent(ManageAddressLocationsActivity.this, AddNewAddress1.class);
                intent.putExtra("type", getString(R.string.add_address));
                // Tells the add screen whether the new address should become primary, based on the
                // most recent fetch.
                intent.putExtra("isPrimary", isPrimary);
                intent.putExtra("isFromRegister", isFromRegister);
                startActivity(intent);
            }
        });
        cardLayoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(cardLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new LocationsAdapter(this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The list loads in onStart rather than onCreate, so it refreshes every time the activity
     * comes back to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    /**
     * Hides the empty-state views, shows the spinner and empties the list, then fetches in the
     * background; the callback either fills the list or shows the empty state.
     */
    private void getData() {

        noAddressImage.setVisibility(View.GONE);
        noAddressTitle.setVisibility(View.GONE);
        noAddressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Clearing first means the list stays empty while loading and after a failed load.
        adapter.entities.clear();
        adapter.notifyDataSetChanged();

        HashMap<String, Object> params = new HashMap<>();
        ParseCloud.callFunctionInBackground("getMyFavoriteLocation", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    ArrayList<ParseObject> entities = (ArrayList<ParseObject>) object;
                    // Walks the results from last to first, so server order is reversed: for
                    // results [A, B, C] the adapter receives C, B, A, each appended at the end.
                    for (int i = entities.size() - 1; i >= 0; i--) {
                        ParseObject parseObject = entities.get(i);
                        LocationEntity entity = new LocationEntity();
                        entity.setCollapsed(true);
                        entity.setObjectId(parseObject.getObjectId());
                        entity.setTitle(parseObject.getString("locationtitle"));
                        entity.setDescription(parseObject.getString("locationdescription"));
                        entity.setNote(parseObject.getString("locationnote"));
                        entity.setArea(parseObject.getString("locationarea"));
                        ParseGeoPoint geoPoint = parseObject.getParseGeoPoint("geolocation");
                        // A geopoint whose latitude is exactly 0 counts as no location, so
                        // setLocation is not called for it.
                        if (geoPoint != null && geoPoint.getLatitude() != 0) {
                            entity.setLocation(new LatLng(
                                    geoPoint.getLatitude(),
                                    geoPoint.getLongitude()
                            ));
                        }
                        entity.setPrimary(parseObject.getBoolean("default"));
                        adapter.entities.add(entity);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        adapter.notifyItemRangeChanged(i, 1);
                        // The spinner is hidden as soon as the first entity is added.
                        progressBar.setVisibility(View.GONE);
                    }

                    // An empty result shows the empty-state views and makes the next added address
                    // primary.
                    isPrimary = entities.size() == 0;
                    if (entities.size() == 0) {

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                            noAddressImage.setVisibility(View.VISIBLE);
                            noAddressTitle.setVisibility(View.VISIBLE);
                            noAddressText.setVisibility(View.VISIBLE);
                        }

                    }

                } else {
                    // On failure the error is shown along with the empty-state views, over an
                    // already cleared list.
                    ParseErrors.showError(ManageAddressLocationsActivity.this, e);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        noAddressImage.setVisibility(View.VISIBLE);
                        noAddressTitle.setVisibility(View.VISIBLE);
                        noAddressText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void setToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow just finishes; unlike back, it does not go home in the registration
        // flow.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isFromRegister) {
            goToHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task, so pressing back from
     * home does not lead back into registration.
     */
    private void goToHome() {
        startActivity(new Intent(this, BuyerHomeActivity.class));
        finishAffinity();
    }

    @Override
    public void OnEditCardClicked(LocationEntity entity) {
        Intent intent;
        // Picks the edit screen by coordinates. A location with both latitude and longitude
        // nonzero opens AddNewAddress1. A null location, or a zero in either coordinate, opens
        // AddNewAddress2; for example (31.9, 0.0) goes to AddNewAddress2.
        if (entity.getLocation() != null &&
                entity.getLocation().latitude != 0. &&
                entity.getLocation().longitude != 0.) {
            intent = new Intent(ManageAddressLocationsActivity.this, AddNewAddress1.class);
        } else {
            intent = new Intent(ManageAddressLocationsActivity.this, AddNewAddress2.class);
        }
        intent.putExtra("objectId", entity.getObjectId());
        intent.putExtra("type", getString(R.string.edit_address));

        // The current values are passed so the edit screen can prefill them; location may be null
        // here.
        intent.putExtra("location", entity.getLocation());
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("description", entity.getDescription());
        intent.putExtra("area", entity.getArea());
        intent.putExtra("note", entity.getNote());
        intent.putExtra("isPrimary", entity.isPrimary());

        startActivity(intent);

    }

    @Override
    public void OnSetAsPrimaryClicked(LocationEntity item, View view) {

        // Clears every primary flag before setting the tapped one, so at most one entity is
        // primary afterwards. The list changes locally before the server answers.
        for (int i = 0; i < adapter.entities.size(); i++) {
            if (adapter.entities.get(i).isPrimary()) {
                adapter.entities.get(i).setPrimary(false);
            }
        }

        item.setPrimary(true);

        updatePrimaryOnServer(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * Sends only the objectId. Success needs no further work because the local list was already
     * updated.
     */
    private void updatePrimaryOnServer(LocationEntity item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", item.getObjectId());

        // On failure the error is shown and the list is reloaded from the server.
        ParseCloud.callFunctionInBackground("setAsPrimary", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e != null) {
                    ParseErrors.showError(ManageAddressLocationsActivity.this, e);
                    getData();
                }
            }
        });
    }

    @Override
    public void OnCardClicked(LocationEntity item, View view) {
        {
            // Toggles between the collapsed and expanded card and redraws the whole list.
            if (item.isCollapsed()) {
                item.setCollapsed(false);
                adapter.notifyDataSetChanged();
            } else {
                item.setCollapsed(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnDeleteCardClicked(LocationEntity item) {
        // A null item is ignored and no request is sent.
        if (item != null) {
            progressBar.setVisibility(View.VISIBLE);
            HashMap<String, Object> params = new HashMap<>();
            params.put("objectid", item.getObjectId());

            ParseCloud.callFunctionInBackground("markFavoriteLocationAsDelete", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e == null) {
                        Toast.makeText(ManageAddressLocationsActivity.this, "Location Deleted!", Toast.LENGTH_SHORT).show();
                        // A successful delete reloads the list from the server; getData shows the
                        // spinner again and hides it itself.
                        getData();
                    } else {
                        ParseErrors.showError(ManageAddressLocationsActivity.this, e);
                        Toast.makeText(ManageAddressLocationsActivity.this, "Unable to delete location!", Toast.LENGTH_SHORT).show();
                        // On failure the list is left unchanged and only the spinner is hidden.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
