/*
 * Places a map-based location picker into a caller's ConstraintLayout: it inflates a view holding
 * a map, a place-search box and a my-location button, then drives a main marker and an optional
 * destination marker on the map. The expected order is construct, showMap and showSearch, then
 * start and onStart to connect a Google API client, and onDestroy to disconnect. The main marker's
 * position comes from the device's last known fix, a place picked in the search box, or the camera
 * centre after each camera move. Each main-marker update with a listener set starts a background
 * address lookup whose result goes to that listener.
 */
package com.cyvolia.utrac.buyer.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.data.CountryProfile;
import com.cyvolia.utrac.main.utils.LocationUtils;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;

/**
 * Holds one map, one search fragment and one API client per instance; both markers are created on
 * their first update and reused until removed.
 */
public class LocationPicker2 {
    /**
     * Drawable resource id for the main marker; 0 means the default marker tinted with hue 210.
     */
    private int markerIcon;
    private int destinationMarkerIcon;
    private String markerText;
    private String destinationMarkerText;
    private FloatingActionButton myLocationButton;
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Created by start; getCurrentLocation builds and connects one when it is still null.
     */
    private GoogleApiClient mClient;
    /**
     * Set in the map-ready callback; null before that.
     */
    private GoogleMap mMap;
    private Activity activity;
    private Fragment fragment;
    /**
     * The main marker; null until the first updateMarker call with a ready map, and again after
     * removeMarker.
     */
    private Marker marker;
    /**
     * The destination marker; null until updateDestinationMarker runs with a ready map, and again
     * after removeDestinationMarker.
     */
    private Marker destinationMarker;
    private OnAddressListener onAddressListener;
    private View rootView;
    private ConstraintLayout constraintLayout;
    /**
     * Last address passed to updateMarker; camera moves overwrite it with an empty string, and
     * getAddress returns it.
     */
    private String addressText;
    private OnCameraChangedListener onCameraChangedListener;
    /**
     * Set only from the last known device fix in getCurrentLocation.
     */
    public LatLng currentLocation;
    /**
     * When non-null, onConnected places the marker here instead of asking for the current
     * location.
     */
    private LatLng latLng;
    /**
     * True adds the picker as the layout's last child, so it draws above its siblings; false
     * inserts it first, beneath them.
     */
    private boolean isOnTop;
    /**
     * When false, camera moves neither notify the camera listener nor drag the marker to the new
     * centre.
     */
    private boolean enableCameraChangeListener = true;

    /**
     * The starting point and stacking choice are stored before initViews, because initViews reads
     * isOnTop.
     */
    public LocationPicker2(final Activity activity, ConstraintLayout constraintLayout, LatLng latLng, boolean isOnTop) {
        this.activity = activity;
        this.constraintLayout = constraintLayout;
        this.latLng = latLng;
        this.isOnTop = isOnTop;
        initViews();
    }

    /**
     * Takes the activity from the fragment, so the fragment must already be attached; the map
     * lookup then uses the fragment's child manager unless that activity is an AppCompatActivity.
     */
    public LocationPicker2(final Fragment fragment, ConstraintLayout constraintLayout, LatLng latLng, boolean isOnTop) {
        Log.d("reached", "1");
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.constraintLayout = constraintLayout;
        initViews();
    }

    /**
     * Closes the main marker's info window if it is open; does nothing before the marker exists.
     */
    public void hideMarkerInfo() {
        if (marker != null) {
            if (marker.isInfoWindowShown())
                marker.hideInfoWindow();
        }
    }

    public void hideDestinationMarkerInfo() {
        if (destinationMarker != null) {
            if (destinationMarker.isInfoWindowShown())
                destinationMarker.hideInfoWindow();
        }

    }

    public void setAddressListener(OnAddressListener onAddressListener) {
        this.onAddressListener = onAddressListener;
    }

    public void setCameraChangeListener(OnCameraChangedListener onCameraChangedListener) {
        this.onCameraChangedListener = onCameraChangedListener;
    }

    /**
     * Inflates the picker layout without a parent and attaches it at full size, pinned to the
     * layout's top-left corner; the my-location button starts hidden and, when tapped, runs
     * getCurrentLocation.
     */
    private void initViews() {
        logMessage("initViews");
        rootView = activity.getLayoutInflater().inflate(R.layout.location_picker, null);
        Log.d("reached", "2");
        // ConstraintSet addresses views by id, so the inflated root needs a unique one before the
        // constraints below can target it.
        rootView.setId(View.generateViewId());
        rootView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        if (isOnTop)
            constraintLayout.addView(rootView);
        else
            constraintLayout.addView(rootView, 0);

        // Cloning copies the layout's existing constraints, so applyTo keeps them while adding the
        // two for the root view.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(rootView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(rootView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, 0);
        constraintSet.applyTo(constraintLayout);
        Log.d("reached", "3");
        myLocationButton = (FloatingActionButton) rootView.findViewById(R.id.location_picker_floatingActionButton);
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentLocation();
            }
        });
    }

    /**
     * The map is set up only once; later calls just make it visible again.
     */
    public void showMap() {
        logMessage("showMap");
        rootView.findViewById(R.id.location_picker_map).setVisibility(View.VISIBLE);
        if (mMap == null) {
            initMap();
        }
    }

    public void hideMap() {
        rootView.findViewById(R.id.location_picker_map).setVisibility(View.GONE);
    }

    /**
     * Finds the map fragment declared in the inflated layout and asks for the map asynchronously;
     * mMap stays null until the callback runs, and updateMarker and onConnected do nothing before
     * then.
     */
    private void initMap() {
        logMessage("initMap");
        SupportMapFragment mapFragment;
        // An AppCompatActivity's own manager is tried first; otherwise the hosting fragment's child
        // manager, or else the FragmentActivity's own manager, is used.
        if (activity instanceof AppCompatActivity)
            mapFragment = (SupportMapFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.location_picker_map);
        else {
            if (fragment != null) {
                mapFragment = (SupportMapFragment) fragment.getChildFragmentManager()
                        .findFragmentById(R.id.location_picker_map);
            } else {
                mapFragment = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                        .findFragmentById(R.id.location_picker_map);
            }
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }

                // After each camera move the main marker jumps to the new camera centre; passing
                // false keeps updateMarker from moving the camera, so this listener does not
                // retrigger itself, and the empty address replaces any stored one.
                mMap.setOnCameraChangeListener((CameraPosition position) -> {
                    if (enableCameraChangeListener) {
                        if (onCameraChangedListener != null) {
                            onCameraChangedListener.OnCameraChanged();
                        }
                        updateMarker(position.target, "", false);
                    }
                });
            }
        });
    }

    /**
     * As with the map, the search fragment is set up only on first show.
     */
    public void showSearch() {
        logMessage("showSearch");
        rootView.findViewById(R.id.location_picker_p1).setVisibility(View.VISIBLE);
        if (autocompleteFragment == null) {
            initAutoComplete();
        }
    }

    public void hideSearch() {
        rootView.findViewById(R.id.location_picker_p1).setVisibility(View.GONE);
    }

    /**
     * Finds the place-search fragment in the activity's own fragment manager, asks for id, name,
     * address and coordinates of picked places, and limits results to the stored country when its
     * ISO code is non-empty.
     */
    private void initAutoComplete() {
        logMessage("initAutoComplete");
        if (activity instanceof AppCompatActivity)
            autocompleteFragment = (AutocompleteSupportFragment) (
                    (AppCompatActivity) activity)
                    .getSupportFragmentManager().findFragmentById(
                            R.id.location_picker_place_autocomplete_fragment);
        else
            autocompleteFragment = (AutocompleteSupportFragment) (
                    (FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentById(
                            com.cyvolia.utrac.R.id.location_picker_place_autocomplete_fragment);

        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG));

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String userCountry = "";
        SharedPreferences preferences = ConfigPreferences.getPreferences(activity);
        String mCountry = ConfigPreferences.getString(preferences, "Country");
        // The country value stored in preferences is turned into a profile whose ISO code
        // restricts the search.
        CountryProfile cp = CountryProfile.getInsrtance(activity, mCountry);
        userCountry = cp.getCountryISO();
        if (userCountry != null) {
            if (!userCountry.equals("")) {
                autocompleteFragment.setCountry(userCountry);
            }
        }

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // A picked place moves the marker and the camera there and keeps the place's
                // address as addressText.
                updateMarker(place.getLatLng(), place.getAddress(), true);
            }

            @Override
            public void onError(Status status) {
                Log.d("reached", "reached");
            }
        });
    }

    /**
     * Only builds the client; nothing connects until onStart, and onConnected then needs the map
     * to be ready already.
     */
    public void start() {
        logMessage("start");
        mClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // If the connection completes before the map is ready, no marker is placed
                        // and only a log line is written.
                        if (mMap != null) {
                            // Without a starting point the last known device location is used;
                            // with one, the marker goes there with any address already stored.
                            if (latLng == null) {
                                mClient.connect();
                                getCurrentLocation();
                            } else {
                                if (addressText != null) {
                                    updateMarker(latLng, addressText, true);
                                } else {
                                    updateMarker(latLng, null, true);
                                }
                            }
                        } else {
                            logMessage("map is null");
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .build();
    }

    /**
     * Requests the fine location permission and returns when neither location permission is held.
     * With a permission and a client, it places the marker at the last known fix; without a client
     * it builds and connects one, and onConnected calls back here when no starting point was
     * given.
     */
    public void getCurrentLocation() {
        logMessage("getCurrentLocation");
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logMessage("not granted");
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {
            logMessage("granted");

            if (mClient != null) {
                // getLastLocation returns a cached fix, or null when none is available, in which
                // case the marker stays where it is.
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mClient);
                if (mLastLocation != null) {
                    currentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    updateMarker(currentLocation, null, true);
                } else {
                    logMessage("no last location");
                }
            } else {
                start();
                onStart();
            }
        }
    }

    /**
     * Creates the main marker on first use or moves the existing one, optionally centring the
     * camera at zoom 15 with bottom padding of one eighth of the screen height, so 200 pixels on a
     * 1600-pixel-high display. While the map is not ready it does nothing, not even store
     * addressText.
     */
    public void updateMarker(LatLng latLng, String addressText, boolean moveCam) {

        logMessage("updateMarker");
        if (mMap != null) {
            this.addressText = addressText;
            // The first placement jumps the camera at once; later ones, below, animate it.
            if (marker == null) {
                BitmapDescriptor BitmapDescriptorObj = BitmapDescriptorFactory.defaultMarker(210f);
                if (markerIcon != 0)
                    BitmapDescriptorObj = BitmapDescriptorFactory.fromResource(markerIcon);

                // The default title is written into the field, so later updates keep it.
                if (markerText == null)
                    markerText = "My Location";

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(markerText)
                        .icon(BitmapDescriptorObj);

                marker = mMap.addMarker(markerOptions);
                if (moveCam) {
                    mMap.setPadding(0, 0, 0, activity.getResources().getDisplayMetrics().heightPixels / 8);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
                }
            } else {
                // The icon is rebuilt on every move, so a setMarkerIcon call takes effect at the
                // next update and an icon of 0 reverts to the default marker.
                BitmapDescriptor BitmapDescriptorObj = BitmapDescriptorFactory.defaultMarker(210f);
                if (markerIcon != 0)
                    BitmapDescriptorObj = BitmapDescriptorFactory.fromResource(markerIcon);
                // A null title leaves the marker's current title unchanged.
                if (markerText != null)
                    marker.setTitle(markerText);
                marker.setIcon(BitmapDescriptorObj);
                marker.setPosition(latLng);
                if (moveCam) {
                    mMap.setPadding(0, 0, 0, activity.getResources().getDisplayMetrics().heightPixels / 8);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
                }
            }
            // The lookup uses the marker's stored position, which equals latLng after either
            // branch.
            if (onAddressListener != null) {
                getAddressFromLocation(marker.getPosition());
            }
        }

    }

    /**
     * Creates or moves the destination marker, then fits the camera around it and the main marker,
     * if present. Bottom padding is half the screen height and edge padding a tenth, so on a
     * 2000-pixel-high display both markers are framed in the upper half with 200 pixels of margin.
     */
    public void updateDestinationMarker(LatLng latLng) {
        logMessage("updateDestinationMarker");
        if (mMap != null) {
            if (destinationMarker == null) {
                BitmapDescriptor BitmapDescriptorObj = BitmapDescriptorFactory.defaultMarker(210f);
                if (destinationMarkerIcon != 0)
                    BitmapDescriptorObj = BitmapDescriptorFactory.fromResource(destinationMarkerIcon);

                if (destinationMarkerText == null)
                    destinationMarkerText = "Drop off Location";

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(destinationMarkerText)
                        .icon(BitmapDescriptorObj);

                destinationMarker = mMap.addMarker(markerOptions);
            } else {
                BitmapDescriptor BitmapDescriptorObj = BitmapDescriptorFactory.defaultMarker(210f);
                if (destinationMarkerIcon != 0)
                    BitmapDescriptorObj = BitmapDescriptorFactory.fromResource(destinationMarkerIcon);
                if (destinationMarkerText != null)
                    destinationMarker.setTitle(destinationMarkerText);
                destinationMarker.setIcon(BitmapDescriptorObj);
                destinationMarker.setPosition(latLng);
            }
            // The destination marker is always set at this point, so the bounds hold at least one
            // point and build does not throw.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (marker != null) {
                builder.include(marker.getPosition());
            }
            if (destinationMarker != null) {
                builder.include(destinationMarker.getPosition());
            }

            mMap.setPadding(0, 0, 0, activity.getResources().getDisplayMetrics().heightPixels / 2);
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngBounds(builder.build(), activity.getResources().getDisplayMetrics().heightPixels / 10);

            mMap.animateCamera(cameraUpdate);

        }

    }

    /**
     * Clearing the field makes the next updateDestinationMarker create a fresh marker.
     */
    public void removeDestinationMarker() {

        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }

    }

    /**
     * Clearing the field makes the next updateMarker create a fresh marker and jump the camera
     * instead of animating it.
     */
    public void removeMarker() {

        if (marker != null) {
            marker.remove();
            marker = null;
        }

    }

    /**
     * Runs the reverse lookup on a background thread and delivers the resulting text on the main
     * thread.
     */
    private void getAddressFromLocation(final LatLng position) {

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                return LocationUtils.getLocalAddressFromLocation(activity, position);
            }

            @Override
            public void onPostExecute(String address) {
                // The listener is read again here, since it may have been replaced or cleared
                // while the lookup ran.
                if (onAddressListener != null) {
                    onAddressListener.onAddressReady(address);
                }
            }
        }.execute();
    }

    public Marker getMarker() {
        return marker;
    }

    public String getAddress() {
        return addressText;
    }

    /**
     * Connecting is asynchronous; the marker is placed in onConnected, not here.
     */
    public void onStart() {
        logMessage("onStart");
        if (mClient != null)
            mClient.connect();
    }

    /**
     * Disconnects the client but keeps the reference, so a later onStart can reconnect it.
     */
    public void onDestroy() {
        logMessage("onDestroy");
        if (mClient != null)
            mClient.disconnect();
    }

    public void setMarkerText(String markerText) {
        this.markerText = markerText;
    }

    public void setMarkerIcon(int markerIcon) {
        this.markerIcon = markerIcon;
    }

    public void setDestinationMarkerIcon(int destinationMarkerIcon) {
        this.destinationMarkerIcon = destinationMarkerIcon;
    }

    public void setDestinationMarkerText(String destinationMarkerText) {
        this.destinationMarkerText = destinationMarkerText;
    }

    private void logMessage(String msg) {
        Log.d("reached", msg);
    }

    /**
     * Lets a caller stop the main marker from following the camera and the camera listener from
     * firing.
     */
    public void setEnableCameraChangeListener(boolean enableCameraChangeListener) {
        this.enableCameraChangeListener = enableCameraChangeListener;
    }

    /**
     * Receives the address found for the main marker's position after each marker update, when a
     * listener is set.
     */
    public interface OnAddressListener {
        void onAddressReady(String address);
    }

    /**
     * Called on each camera move, just before the marker follows the camera, while the camera
     * listener is enabled.
     */
    public interface OnCameraChangedListener {
        void OnCameraChanged();
    }
}
