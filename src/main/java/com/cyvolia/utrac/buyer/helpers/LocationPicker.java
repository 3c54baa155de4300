/*
 * Adds a full-size map-and-search panel to a given ConstraintLayout and tracks one picked location
 * as a single map marker plus an optional address. The constructor inflates the panel. showMap and
 * showSearch reveal the map and the place autocomplete, binding each one lazily. start builds a
 * location-services client whose connection callback places the first marker, and onStart and
 * onDestroy connect and disconnect that client. A long press on the map, a selected search result
 * and the my-location button all lead into updateMarker, which keeps the marker and address that
 * getMarker and getAddress return.
 */
package com.cyvolia.utrac.buyer.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;

public class LocationPicker {

    /**
     * The inflated panel; the map, the search container and the location button are all found by
     * id inside it.
     */
    private View rootView;
    private ConstraintLayout constraintLayout;

    private AutocompleteSupportFragment autocompleteFragment;
    private FloatingActionButton myLocationButton;

    /**
     * Null until the asynchronous map callback runs. While it is null, updateMarker does nothing
     * and onConnected only logs.
     */
    private GoogleMap mMap;
    /**
     * Null until start builds it; getCurrentLocation calls start itself if the client is still
     * missing.
     */
    private GoogleApiClient mClient;
    /**
     * Created by the first updateMarker that runs with a map, then only moved afterwards.
     */
    private Marker marker;

    private Activity activity;
    /**
     * Set only by the Fragment constructor; it stays null when the panel is hosted by an Activity.
     */
    private Fragment fragment;

    /**
     * Starting position given by the caller. When it is null, onConnected looks up the device
     * location instead. updateMarker never changes it, because its parameter shadows this field.
     */
    private LatLng latLng;
    /**
     * Title of the marker; it is filled with "My Location" if it is still null when the first
     * marker is created.
     */
    private String markerText;
    /**
     * Address from the last marker update. It is null after a long press or a device-location
     * update, and only a selected search place supplies one.
     */
    private String addressText;
    /**
     * True adds the panel as the last child so it draws above its siblings; false inserts it at
     * index 0, behind them.
     */
    private boolean isOnTop;

    /**
     * Drawable resource id for the marker; 0 keeps the default marker with hue 210.
     */
    private int markerIcon;

    /**
     * initViews runs at once, so the layout is changed during construction and activity must be
     * non-null.
     */
    public LocationPicker(Activity activity, ConstraintLayout constraintLayout, LatLng latLng, boolean isOnTop) {
        this.activity = activity;
        this.constraintLayout = constraintLayout;
        this.latLng = latLng;
        this.isOnTop = isOnTop;
        initViews();
    }

    public LocationPicker(Fragment fragment, ConstraintLayout constraintLayout, LatLng latLng, boolean isOnTop) {
        this.fragment = fragment;
        // The fragment must already be attached, because getActivity returns null otherwise and
        // initViews needs the activity.
        this.activity = fragment.getActivity();
        this.constraintLayout = constraintLayout;
        this.latLng = latLng;
        this.isOnTop = isOnTop;
        initViews();
    }

    private void initViews() {
        log("initViews");
        // Inflated with no parent, so layout params are set by hand on the next lines.
        rootView = activity.getLayoutInflater().inflate(R.layout.location_picker, null);
        // A generated id is required because ConstraintSet addresses views only by id.
        rootView.setId(View.generateViewId());
        rootView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        ));
        if (isOnTop)
            constraintLayout.addView(rootView);
        else
            constraintLayout.addView(rootView, 0);
        // Clones the layout's current constraints so other children keep theirs, then pins the
        // panel's top and left edges to the parent.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(rootView.getId(), ConstraintSet.TOP,
                constraintLayout.getId(), ConstraintSet.TOP,
                0);
        constraintSet.connect(rootView.getId(), ConstraintSet.LEFT,
                constraintLayout.getId(), ConstraintSet.LEFT,
                0);
        constraintSet.applyTo(constraintLayout);

        myLocationButton = rootView.findViewById(R.id.location_picker_floatingActionButton);
        // The button goes through getCurrentLocation, which may only request a permission rather
        // than move the marker.
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation();
            }
        });
    }

    public void showMap() {
        log("showMap");
        rootView.findViewById(R.id.location_picker_map).setVisibility(View.VISIBLE);
        // initMap runs only while mMap is still null; mMap is set later, inside the async
        // callback.
        if (mMap == null)
            initMap();
    }

    public void hideMap() {
        rootView.findViewById(R.id.location_picker_map).setVisibility(View.GONE);
    }

    private void initMap() {
        log("initMap");
        SupportMapFragment mapFragment = null;
        // If the activity is an AppCompatActivity, its fragment manager is used even when a
        // fragment was supplied; the fragment's child manager is used only otherwise.
        if (activity instanceof AppCompatActivity) {
            mapFragment =
                    (SupportMapFragment) ((AppCompatActivity) activity)
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.location_picker_map);
        } else {
            if (fragment != null) {
                mapFragment =
                        (SupportMapFragment) fragment
                                .getChildFragmentManager()
                                .findFragmentById(R.id.location_picker_map);
            }
        }

        // The map arrives asynchronously, so mMap stays null until onMapReady runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The blue location dot is shown only when either location permission is granted.
                // The built-in button is turned off because the panel provides its own floating
                // button.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);

                }
                // A long press moves the marker and clears the stored address by passing null.
                mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        updateMarker(latLng, null);
                    }
                });
            }
        });
    }

    public void showSearch() {
        log("showSearch");
        rootView.findViewById(R.id.location_picker_p1).setVisibility(View.VISIBLE);
        // Autocomplete binding happens once, on the first showSearch.
        if (autocompleteFragment == null)
            initAutoComplete();
    }
    public void hideSearch() {
        rootView.findViewById(R.id.location_picker_p1).setVisibility(View.GONE);
    }

    private void initAutoComplete() {
        log("initAutoComplete");

        // Both branches look up the same fragment id through the activity's support fragment
        // manager; the else branch requires the activity to be a FragmentActivity.
        if (activity instanceof AppCompatActivity)
            autocompleteFragment = (AutocompleteSupportFragment) ((AppCompatActivity) activity)
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.location_picker_place_autocomplete_fragment);
        else
            autocompleteFragment = (AutocompleteSupportFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.location_picker_place_autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));

        //searching places in user's country
        TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The country name is read from preferences under the key "Country" and mapped to an ISO
        // code through CountryProfile. The search is limited to that country only when the code is
        // non-empty.
        String cuntryName = ConfigPreferences.getString(ConfigPreferences.getPreferences(activity), "Country");
        CountryProfile country = CountryProfile.getInsrtance(activity,cuntryName);
        String countryCode = country.getCountryISO();
        if (countryCode != null && !countryCode.equals(""))
            autocompleteFragment.setCountry(countryCode);

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // The place carries LAT_LNG and ADDRESS because those fields were requested above,
                // so the marker moves and the address is kept.
                updateMarker(place.getLatLng(), place.getAddress());
            }

            @Override
            public void onError(@NonNull Status status) {
                // Search errors are only logged, and the marker stays where it was.
                Log.d("reached", "reached");
            }
        });
    }

    public void start() {
        log("start");
        // Builds the client without connecting it; the connection happens in onStart or through
        // getCurrentLocation.
        mClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        if (mMap != null) {
                            // With no starting position, the device location is fetched; otherwise
                            // the marker goes to latLng together with any stored address.
                            if (latLng == null) {
                                mClient.connect();
                                getCurrentLocation();
                            } else if (addressText != null)
                                updateMarker(latLng, addressText);
                            else
                                updateMarker(latLng, null);
                        } else log("map is null");
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .build();
    }

    /**
     * Three outcomes are possible: request permission, read the last known location, or connect
     * the client so that onConnected can call back here while the latLng field is null.
     */
    private void getCurrentLocation() {
        log("getCurrentLocation");

        // A permission is requested only when neither fine nor coarse location is granted. The
        // request is asynchronous, so this call returns without placing a marker.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            log("not granted");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {
            log("granted");
            if (mClient != null && mClient.isConnected()) {
                // The last known location can be null, for example before any fix exists; in that
                // case the method only logs.
                Location location = LocationServices.FusedLocationApi.getLastLocation(mClient);
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    Log.i("getLocation", location + " !!");
                    updateMarker(latLng, null);
                } else log("no last location");
            } else {
                // Builds the client if needed and connects it; this call places no marker itself.
                if (mClient == null)
                    start();
                // Once the connection succeeds, onConnected calls this method again if the map is
                // ready and no starting position was given.
                onStart();
            }
        }
    }

    /**
     * Does nothing, not even storing the address, while the map is missing. The first call clears
     * the map, creates the marker and jumps the camera to zoom 15. Later calls move that same
     * marker and animate the camera to zoom 15.
     */
    private void updateMarker(LatLng latLng, String address) {
        log("updateMarker");
        if (mMap != null) {
            addressText = address;
            if (marker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(210);
                if (this.markerIcon != 0)
                    icon = BitmapDescriptorFactory.fromResource(this.markerIcon);

                if (this.markerText == null)
                    this.markerText = "My Location";
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(this.markerText)
                        .icon(icon);
                // Clears any existing map overlays so that only this one marker remains.
                mMap.clear();
                this.marker = mMap.addMarker(markerOptions);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                marker.setPosition(latLng);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        }
    }

    /**
     * Null until the first updateMarker that runs with a ready map.
     */
    public Marker getMarker() {
        return marker;
    }

    /**
     * Null unless the last update came from a search result or from start's stored address.
     */
    public String getAddress() {
        return addressText;
    }

    /**
     * Does nothing until start has built the client, so start must be called before this.
     */
    public void onStart() {
        log("onStart");
        if (mClient != null)
            mClient.connect();
    }

    /**
     * Disconnects but keeps the client object, so a later onStart can reconnect it.
     */
    public void onDestroy() {
        log("onDestroy");
        if (mClient != null)
            mClient.disconnect();
    }

    /**
     * Affects only a marker created after this call, because the icon is read only when the marker
     * is first built.
     */
    private void setMarkerIcon(int icon) {
        this.markerIcon = icon;
    }

    /**
     * Every message is written at debug level under the tag "reached".
     */
    private void log(String message){
        Log.d("reached",message);
    }
}
