/*
 * Embeds a Google Map view in a caller's ConstraintLayout and keeps an own-location marker,
 * optional waypoint, destination and secondary markers, and route polylines on it up to date.
 * Construction inflates and attaches the view and builds a location API client; onStart connects
 * that client, its onConnected callback loads the map, and only then does OnMapReady fire and
 * marker or route calls take effect. Routes come either from the Parse Cloud function "getEta" or
 * from route responses posted on the Otto bus, and are decoded from encoded polylines. Each
 * location fix moves the own marker, trims the route behind it or asks for a new route when off
 * path, and then moves the camera to either a tilted navigation view or a view fitting the route.
 */
package com.cyvolia.utrac.main.helpers;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Property;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvolia.utrac.R;
import com.cyvolia.utrac.main.App;
import com.cyvolia.utrac.main.data.CountryProfile;
import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GlobalCoordinates;
import com.cyvolia.utrac.main.live.LocationService;
import com.cyvolia.utrac.main.live.RouteServices;
import com.cyvolia.utrac.main.utils.TimeUtils;
import com.cyvolia.utrac.signup.helpers.ConfigPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MapNavigation {

    /**
     * Fired from the map callback in initMap, so it runs after the API client has connected and
     * the GoogleMap exists; it runs again on any later reconnect that reloads the map.
     */
    public interface OnMapReady {
        void OnMapReady();
    }

    /**
     * Fired directly by drawRoute when route drawing is disabled, otherwise at most once per
     * drawRoute call when animateMapToBounds next runs while isRouteReadyFlag is set.
     */
    public interface OnRouteReady {
        void OnRouteReady();
    }

    /**
     * Null until onMapReady. Most methods check it, but updateWaypoint, updateDestinationMarker
     * and the route callbacks use it directly, so call them only after OnMapReady has fired.
     */
    private GoogleMap mMap;
    private LatLng tempLatlng ;
    private Activity activity;
    private Fragment fragment;
    private OnMapReady listener;
    private OnRouteReady listener2;

    /**
     * Icon for the own marker at the moment it is created in updateMarker; it is filled with the
     * driver drawable on first use if still null. Changing it later does not touch an existing
     * marker.
     */
    private BitmapDescriptor myMarkerBitmap;

    private FloatingActionButton recenterButton;
    private FloatingActionButton navigateButton;

    /**
     * Static, so one inflated view is shared by all instances: initViews detaches the previous one
     * from its parent before inflating a new one, and onDestroy clears it only if it still sits in
     * this instance's layout.
     */
    private static View rootView;
    private ConstraintLayout constraintLayout;
    private Marker marker;
    /**
     * When set, route requests go to this marker rather than to the destination.
     */
    private Marker waypointMarker;
    private Marker destinationMarker;
    /**
     * The main route, drawn above subPolyline through its z-index of 1; subPolyline is the gray
     * route between the destination and the secondary location.
     */
    private Polyline polyline;
    private Polyline subPolyline;

    /**
     * Set to true whenever code has placed the camera itself; while it is true, a camera move that
     * starts with the own marker present brings back the hidden recenter button.
     */
    private boolean hideRecenter;
    private int closestPointIndex = -1;
    private Bus bus;
    public GoogleApiClient mClient;
    private Marker subMarker;

    /**
     * Gate for showing the recenter button on camera moves; hideRecenter and showRecenter ignore
     * it.
     */
    private boolean allowRecenter = true;

    /**
     * Map padding in pixels, applied whenever the map exists; values set before the map is ready
     * are applied in onMapReady.
     */
    int paddingTop = 0;
    int paddingBottom = 0;
    /**
     * Pixel padding passed to newLatLngBounds when the camera is fitted to the route or markers.
     */
    int padding = 120;
    /**
     * Armed by drawRoute and cleared by the next animateMapToBounds, which is the one point where
     * listener2 is fired.
     */
    boolean isRouteReadyFlag;

    SharedPreferences sharedPreferences;
    String country;
    CountryProfile countryProfile;

    /**
     * Defaults that initPreferences replaces with stored settings: off-route tolerance in meters
     * for PolyUtil.isLocationOnPath, the value handed to TimeUtils.isAllowedRouteRequestMap to
     * space out reroutes, and whether routes are requested and drawn at all.
     */
    int offRouteLimit = 20;
    int timeLimitMap = 15;
    boolean drawRoute = false;
    private String orderId;

    boolean isNavigation;
    /**
     * Position at which the last off-route check led to a reroute attempt; starts at (0,0) so the
     * first fix always passes the comparison in configureRoute.
     */
    LatLng prevRerouting = new LatLng(0,0);
    /**
     * Time of the last reroute attempt, null until the first one; read by
     * TimeUtils.isAllowedRouteRequestMap together with timeLimitMap.
     */
    private Date date;


    public MapNavigation(Activity activity, ConstraintLayout constraintLayout, OnMapReady listener) {
        this.activity = activity;
        this.initComponent(constraintLayout, listener);
    }

    /**
     * The host activity is taken from the fragment here, so the fragment must already be attached
     * when this runs.
     */
    public MapNavigation(Fragment fragment, ConstraintLayout constraintLayout, OnMapReady listener) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.initComponent(constraintLayout,listener);
    }

    /**
     * Order matters: preferences are read before anything uses the limits, rootView must be
     * inflated before connectToLayout adds it, and the API client is only built here, so nothing
     * loads until onStart connects it. The country profile is loaded last, which is early enough
     * because onMapReady, its only reader, runs after connection.
     */
    private void initComponent(ConstraintLayout constraintLayout, OnMapReady listener) {
        this.constraintLayout = constraintLayout;
        this.listener = listener;
        initPreferences();
        registerBus();
        initViews();
        connectToLayout(this.constraintLayout);
        initApiClient();
        String country = ConfigPreferences.getString(ConfigPreferences.getPreferences(activity), "Country");
        this.country = country;
        countryProfile = CountryProfile.getInsrtance(activity,country);
    }

    /**
     * Values read here replace the field defaults of 20, 15 and false.
     */
    private void initPreferences() {
        sharedPreferences = ConfigPreferences.getPreferences(activity);
        offRouteLimit = ConfigPreferences.getInt(sharedPreferences, "DISTANCE_LIMIT");
        timeLimitMap = ConfigPreferences.getInt(sharedPreferences, "TIME_LIMIT_MAP");
        drawRoute = ConfigPreferences.getBoolean(sharedPreferences, "DRAW_ROUTE");
    }

    /**
     * Public and also called from initComponent; an IllegalArgumentException from the bus is
     * swallowed so a repeated register does not crash the caller.
     */
    public void registerBus(){
        try{
            bus = ((App)activity.getApplication()).getBus();
            bus.register(this);
        }catch (IllegalArgumentException e ){

        }
    }

    /**
     * Mirrors registerBus; unregistering twice, or after onDestroy has already unregistered, is
     * absorbed by the empty catch.
     */
    public void unregisterBus(){
        try{
            bus.unregister(this);
        }catch (IllegalArgumentException e ){

        }
    }

    /**
     * Detaching the old shared view first lets a new instance replace it even while it is still
     * inside another layout. The view is inflated without a parent, so its layout parameters are
     * set by hand below, and it gets a generated id because ConstraintSet.connect in
     * connectToLayout needs one.
     */
    private void initViews() {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            // If inflation throws, rootView keeps whatever value it had before and the lines below
            // run on that.
            rootView = activity.getLayoutInflater().inflate(R.layout.map_navigation, null);
        } catch (InflateException e) {
        }

        rootView.setId(View.generateViewId());
        rootView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        recenterButton = rootView.findViewById(R.id.map_navigation_button7);
        navigateButton = rootView.findViewById(R.id.map_navigation_button13);
        recenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recenterPressed();
            }
        });

        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing until a destination exists; otherwise it hands the destination
                // coordinates to the Google Maps app, limited to that package by setPackage, for
                // turn-by-turn navigation.
                if (destinationMarker != null) {
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destinationMarker.getPosition().latitude + "," + destinationMarker.getPosition().longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    activity.startActivity(mapIntent);

                }
            }
        });

    }

    /**
     * The positive choice toggles between the tilted navigation camera and a north-up view fitted
     * to the route; the negative one opens the Google Maps app on the destination, and it needs
     * destinationMarker to be set.
     */
    private void showNavigationDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage("Choose Navigation App")
                .setPositiveButton("In-App Navigation", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!isNavigation) {
                            changeToNavigationZoom();
                        } else {
                            resetZoom();
                            animateMapToBounds();
                        }
                    }
                })
                .setNegativeButton("Google Maps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destinationMarker.getPosition().latitude + "," + destinationMarker.getPosition().longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        activity.startActivity(mapIntent);

                    }
                })
                .show();
    }

    /**
     * The client is built but not connected here; onStart or getMyLocation connects it, and
     * onConnected is what triggers initMap, so the map never loads on an unconnected client.
     */
    public void initApiClient() {

        mClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        logDebug("onConnectionFailed");
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                        logDebug("api client ready");
                        initMap();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        logDebug("onConnectionSuspended");
                    }
                })
                .build();
    }

    /**
     * When the host is an AppCompatActivity the map fragment is taken from its manager, even if
     * this object was built from a fragment, because activity then comes from
     * fragment.getActivity(). Only a non-AppCompat host uses the fragment's child manager, where a
     * found map fragment is first removed in a committed transaction and then looked up again.
     */
    private void initMap() {

        SupportMapFragment mapFragment = null;

        if (activity instanceof AppCompatActivity) {
            mapFragment = (SupportMapFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map_navigation_map);
        } else {
            if (fragment != null) {
                if (fragment.getChildFragmentManager().findFragmentById(R.id.map_navigation_map) != null) {
                    logDebug("reached");
                    FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
                    ft.remove(fragment.getChildFragmentManager().findFragmentById(R.id.map_navigation_map));
                    ft.commit();
                }
                mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_navigation_map);
            }
        }

        // With no map fragment found, nothing further happens and OnMapReady never fires.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mMap = googleMap;

                    // Clears overlays left from an earlier load, applies any padding stored before
                    // the map existed, and opens at zoom 11 on the first coordinates from the
                    // country profile.
                    mMap.clear();
                    setMapPadding();
                    LatLng london = new LatLng(countryProfile.getFirstLat(), countryProfile.getFirstLng());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(london, 11));

                    // Long presses are given an empty handler, so they do nothing.
                    mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng latLng) {
                        }
                    });

                    // The reason argument is not checked, so any camera move start can show the
                    // button, as long as the own marker exists, code had last placed the camera
                    // and recentering is allowed.
                    mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {

                            if (marker != null) {
                                if (hideRecenter) {
                                    if (allowRecenter)
                                        if (recenterButton.getVisibility() == View.GONE)
                                            recenterButton.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    });

                    listener.OnMapReady();
                }
            });
        }
    }

    /**
     * The padding setters store the value and apply it at once if the map exists; otherwise
     * setMapPadding does nothing and onMapReady applies it later.
     */
    public void setPaddingBottom(int paddingBottom){this.paddingBottom = paddingBottom; setMapPadding();}

    private void setMapPadding(){if(this.mMap != null){mMap.setPadding(0,paddingTop,0,this.paddingBottom);}}

    public void setPaddingTop(int paddingTop){this.paddingTop = paddingTop; setMapPadding();}

    /**
     * The view is added at index 0 so that the layout's other children draw above the map. Cloning
     * the current constraints first keeps every existing child's constraints when the set is
     * applied, and only the map view's top and left edges are tied to the parent.
     */
    public void connectToLayout(ConstraintLayout constraintLayout) {

        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        this.constraintLayout = constraintLayout;
        constraintLayout.addView(rootView, 0);

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(constraintLayout);
        constraintSet.connect(rootView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(rootView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, 0);
        constraintSet.applyTo(constraintLayout);

    }

    /**
     * The marker and polyline fields still refer to the removed overlays afterwards; use the
     * remove methods too if the next update should create fresh ones.
     */
    public void clearMap() {

        if (mMap != null)
            mMap.clear();
    }

    /**
     * With an own marker but no destination, the marker is re-animated to its current position;
     * since the button was just hidden, the animation end then zooms the camera to 15 on it.
     * Otherwise the camera returns to the navigation view or to the fitted route; with neither
     * marker present, animateMapToBounds gets an empty bounds builder and leaves the camera where
     * it is.
     */
    public void recenterPressed() {
        hideRecenter = true;
        recenterButton.setVisibility(View.GONE);
        if (destinationMarker == null && marker != null) {
            updateMarker(marker.getPosition());
        } else {
            if(isNavigation)
                changeToNavigationZoom();
            else
                animateMapToBounds();
        }
    }

    /**
     * With drawing enabled, the stored listener fires once the route callback leads to
     * animateMapToBounds, which happens only in non-navigation mode. With drawing disabled, the
     * camera is fitted at once, which also sets isNavigation to false, and the listener is called
     * directly.
     */
    public void drawRoute(boolean isNavigation,String orderId,OnRouteReady onRouteReady) {
        this.orderId = orderId;
        this.isNavigation = isNavigation;
        this.isRouteReadyFlag = true;
        if(drawRoute){
            sendRouteRequest();
            this.listener2 = onRouteReady;
        }else{
            animateMapToBounds();
            this.listener2 = onRouteReady;
            onRouteReady.OnRouteReady();
        }
    }

    /**
     * The first call creates a marker titled "driver" with the driver drawable; later calls only
     * move it, and a new one is created only after removeWaypointMarker.
     */
    public void updateWaypoint(LatLng location){
        if (waypointMarker == null) {
            MarkerOptions option = new MarkerOptions()
                    .position(location)
                    .title("driver")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_marker));
            waypointMarker = mMap.addMarker(option);
        }else{
            waypointMarker.setPosition(location);
        }
    }

    public void stopNavigation(){
        navigateButton.setVisibility(View.GONE);
    }

    /**
     * The external navigation button is offered only when both the own position and the
     * destination are known.
     */
    public void showNavigation(){
        if (marker != null && destinationMarker != null)
            navigateButton.setVisibility(View.VISIBLE);
        else
            hideNavigation();
    }

    public void hideNavigation(){
        navigateButton.setVisibility(View.GONE);
    }

    /**
     * Proceeds when either fine or coarse location is granted; otherwise it asks for fine location
     * with request code 0, which the host activity receives. A null last location leaves the
     * marker unchanged.
     */
    private void getCurrentLocation() {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);

        } else {

            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mClient);
            if (currentLocation != null) {
                updateMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
        }

    }

    public void hideRecenter() {
        hideRecenter = true;
        recenterButton.setVisibility(View.GONE);
    }

    public void showRecenter() {
        hideRecenter = false;
        recenterButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when permission is missing, in which case it is requested, or when the fused
     * provider has no last fix. The client is connected first if needed.
     */
    public LatLng getMyLocation() {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);

        } else {
            if(!mClient.isConnected())mClient.connect();
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mClient);
            if (currentLocation != null) {
                return  new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }
        return null;
    }

    /**
     * The title setters do nothing while the matching marker does not exist.
     */
    public void setMarkerTitle(String title){
        if(marker != null)marker.setTitle(title);
    }

    public void setWaypointTitle(String title){
        if(waypointMarker != null)waypointMarker.setTitle(title);
    }

    public void setDestinationTitle(String title){
        if(destinationMarker != null)destinationMarker.setTitle(title);
    }

    /**
     * "car" selects the driver drawable and any other string selects the default pin. Only the
     * current marker changes, not myMarkerBitmap, so a marker created later uses the stored bitmap
     * again.
     */
    public void setMarkerIcon(String s) {

        if (marker != null) {

            if(s.equals("car")){
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.driver_marker);
                marker.setIcon(icon);
            }else {
                BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
                marker.setIcon(icon);
            }
        }
    }

    /**
     * An IllegalArgumentException from building or setting the icon is swallowed and the marker
     * keeps its old icon.
     */
    public void setMarkerIcon(Bitmap bitMap) {

        try {
            if (marker != null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitMap);
                marker.setIcon(icon);
            }
        }catch (IllegalArgumentException e){

        }
    }

    public void setSubMarkerIcon(Bitmap bitMap) {

        if (subMarker != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitMap);
            subMarker.setIcon(icon);
        }
    }

    public void setDestinationIcon(Bitmap bitMap) {

        if (destinationMarker != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitMap);
            destinationMarker.setIcon(icon);
        }
    }

    /**
     * The remove methods only drop the reference; the overlay stays on the map until clearMap, and
     * the next update creates a new one.
     */
    public void removeMarker(){
        marker = null;
    }

    public void removeWaypointMarker(){
        waypointMarker = null;
    }

    public void setWaypointMarker(Bitmap bitMap) {

        if (waypointMarker != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitMap);
            waypointMarker.setIcon(icon);
        }
    }

    public Marker getMarker(){
        return  marker;
    }

    public void removePolyline (){
        polyline = null;
    }

    /**
     * The first fix creates the own marker at once with myMarkerBitmap. Later fixes glide it over
     * 200 ms through animateMarkerToICS, whose end handler moves the camera. A null map or null
     * position is ignored.
     */
    public void updateMarker(final LatLng latLng) {
        if (mMap != null) {
            if (latLng != null) {

                if (marker == null) {

                    if (myMarkerBitmap == null) {
                       myMarkerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.driver_marker);
                    }

                    MarkerOptions option = new MarkerOptions()
                            .position(latLng)
                            .title("My Location")
                            .icon(myMarkerBitmap);
                    marker = mMap.addMarker(option);

                } else {
                    LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
                    animateMarkerToICS(marker, latLng, latLngInterpolator);
                }
            }
        }
    }
    /**
     * Animates Marker's position property through ObjectAnimator, with the evaluator handing each
     * fraction to the supplied LatLngInterpolator. The end handler then either follows the marker
     * at zoom 15 when no destination exists and the user has not panned away, or runs
     * configureRoute at the final position. With a destination set, getLocationMessage also calls
     * configureRoute directly, while the marker is still near its old position, so each fix
     * reaches it twice.
     */
    private void animateMarkerToICS(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(200);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (destinationMarker == null) {

                    if (recenterButton.getVisibility() != View.VISIBLE) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
                        recenterButton.setVisibility(View.GONE);
                        hideRecenter = true;

                    }
                }

                if (destinationMarker != null) {
                    configureRoute();
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Moves a marker in straight lat/lng steps over 500 ms on the calling thread's Handler, so it
     * must run on a looper thread. At elapsed 250 ms, t = 0.5 and the marker sits at the midpoint
     * of the start and target coordinates. The start point passes through a screen projection and
     * back, so it is snapped to the nearest pixel.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {

        final android.os.Handler handler = new android.os.Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility is set only on the final frame, once t has reached 1.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    public void removeDestination() {
        destinationMarker = null;
    }

    /**
     * Both marker and destinationMarker must be set. Nothing is checked against the route until
     * the polyline has at least two points, and the check is skipped when the current latitude or
     * longitude equals that of the last reroute position, because both must differ.
     */
    private void configureRoute() {
        final Location currentLoacation = new Location("");
        currentLoacation.setLatitude(marker.getPosition().latitude);
        currentLoacation.setLongitude(marker.getPosition().longitude);

        final Location destinationLocation = new Location("");
        destinationLocation.setLatitude(destinationMarker.getPosition().latitude);
        destinationLocation.setLongitude(destinationMarker.getPosition().longitude);

        if (polyline != null) {

            if (polyline.getPoints().size() > 1) {

                LatLng currentLatLng = new LatLng(currentLoacation.getLatitude(),currentLoacation.getLongitude());

                if(prevRerouting.latitude != currentLatLng.latitude && prevRerouting.longitude != currentLatLng.longitude){
                    // Off path means farther than offRouteLimit meters from the geodesic route.
                    // The position is recorded even when the time gate refuses, and the time is
                    // stamped even when drawing is disabled, so the next reroute waits out the
                    // limit either way.
                    if(!PolyUtil.isLocationOnPath(currentLatLng, polyline.getPoints(), true, offRouteLimit)){
                        prevRerouting = currentLatLng;
                        if(TimeUtils.isAllowedRouteRequestMap(date,timeLimitMap)){
                            date = new Date();
                            if(drawRoute)
                                sendRouteRequest();
                        }
                    }else {

                        // Trims the route behind the user by checking at most the first 10 points.
                        // For segment i to i+1, if the user is closer to point i+1 than point i
                        // is, points 0 through i are dropped and the user's position is put at the
                        // front. Example: points A, B and C with A-B 50 m and the user 20 m from B
                        // gives 20 < 50, so A is dropped and the route becomes user, B, C.
                        if (polyline.getPoints().size() > 1) {
                            int range = 10;
                            if (polyline.getPoints().size() < 10)
                                range = polyline.getPoints().size();
                            for (int i = 0; i < range - 1; i++) {

                                Location nextLocation = new Location("");
                                Location currentLocation = new Location("");
                                currentLocation.setLatitude(polyline.getPoints().get(i).latitude);
                                currentLocation.setLongitude(polyline.getPoints().get(i).longitude);
                                nextLocation.setLatitude(polyline.getPoints().get(i + 1).latitude);
                                nextLocation.setLongitude(polyline.getPoints().get(i + 1).longitude);

                                double distanceFromNextLocation = currentLoacation.distanceTo(nextLocation);
                                double distanceFromCurrentLocation = currentLocation.distanceTo(nextLocation);

                                if (distanceFromNextLocation < distanceFromCurrentLocation) {

                                    List<LatLng> latLngList = polyline.getPoints();

                                    for (int j = 0; j <= i; j++) {
                                        latLngList.remove(0);
                                    }

                                    latLngList.add(0, currentLatLng);
                                    polyline.setPoints(latLngList);
                                    break;
                                }

                            }
                        }
                    }
                }


            }
        }
            // The camera follows only while the recenter button is hidden, meaning the user has
            // not panned away since code last placed it.
            if (recenterButton.getVisibility() != View.VISIBLE) {
                if(isNavigation)
                    changeToNavigationZoom();
                else
                    animateMapToBounds();
            }
    }

    /**
     * Needs the own marker whenever a destination exists. The heading points from the marker to
     * the third route point when the route has more than two points, otherwise straight to the
     * destination. The camera center is pushed ahead by one tenth of the layout height, in whole
     * units, passed as meters: a height of 1900 gives 190 m.
     */
    public void changeToNavigationZoom() {


        if (destinationMarker != null) {
            isNavigation = true;
            final Location currentLoacation = new Location("");
            currentLoacation.setLatitude(marker.getPosition().latitude);
            currentLoacation.setLongitude(marker.getPosition().longitude);

            final Location destinationLocation = new Location("");
            destinationLocation.setLatitude(destinationMarker.getPosition().latitude);
            destinationLocation.setLongitude(destinationMarker.getPosition().longitude);

            float bearing;

            if(polyline != null){
                if(polyline.getPoints().size() > 2){
                    Location location = new Location("");
                    location.setLatitude(polyline.getPoints().get(2).latitude);
                    location.setLongitude(polyline.getPoints().get(2).longitude);
                    bearing = currentLoacation.bearingTo(location);
                }else
                    bearing = currentLoacation.bearingTo(destinationLocation);
            }else
                bearing = currentLoacation.bearingTo(destinationLocation);

            LatLng target = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            float distace = 100;

            if(constraintLayout != null){
                distace = constraintLayout.getHeight()/10;
            }

            mMap.animateCamera(
                    arCamera(
                            target,
                            bearing,
                            18,
                            65.5f,
                            distace
                    )
            );
            recenterButton.setVisibility(View.GONE);
            hideRecenter = true;

        }
    }

    /**
     * Solves the direct geodesic problem on the WGS84 ellipsoid to find the point distanceM meters
     * from latLng along heading. The camera is centred there with that same bearing, so the given
     * position appears below the center of the tilted view.
     */
    private CameraUpdate arCamera(LatLng latLng, float heading, float zoom, float tilt, float distanceM) {
        GlobalCoordinates geoCoordinates = new GlobalCoordinates(latLng.latitude, latLng.longitude);
        GeodeticCalculator geoCalculator = new GeodeticCalculator();
        Ellipsoid reference = Ellipsoid.WGS84;
        GlobalCoordinates centerCoordinates = geoCalculator.calculateEndingGlobalCoordinates(reference, geoCoordinates, heading, distanceM);
        LatLng target = new LatLng(centerCoordinates.getLatitude(), centerCoordinates.getLongitude());

        return CameraUpdateFactory.newCameraPosition(
                new CameraPosition(target, zoom, tilt, heading)
        );
    }

    /**
     * Snaps the camera without animation to a flat, north-up view at zoom 18 on the own marker;
     * isNavigation is left as it is.
     */
    public void resetZoom() {

        if (marker != null) {
            LatLng target = marker.getPosition();
            if (target != null) {
                if (target != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(target)
                            .bearing(0)
                            .tilt(0)
                            .zoom(18)
                            .build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }

    /**
     * The first call creates a default pin titled "destination"; later calls only move it. The map
     * must already exist.
     */
    public void updateDestinationMarker(LatLng location) {
        logDebug("updateDestinationMarker");

        if (destinationMarker == null) {
            MarkerOptions option = new MarkerOptions()
                    .position(location)
                    .title("destination")
                    .icon(BitmapDescriptorFactory.defaultMarker());
            destinationMarker = mMap.addMarker(option);
        } else {
            destinationMarker.setPosition(location);
        }
    }

    /**
     * Runs only with an own marker, and routes to the waypoint if one exists, otherwise to the
     * destination, otherwise not at all. On success the encoded "route" string is decoded into the
     * main polyline, which is reused or created with the primary color and round joints, and the
     * camera is then updated. Errors and responses without a route are ignored.
     */
    private void sendRouteRequest() {
        logDebug("sendRouteRequest");
        if (marker == null)
            return;
        if(waypointMarker != null){
            ParseGeoPoint destination = new ParseGeoPoint(waypointMarker.getPosition().latitude,waypointMarker.getPosition().longitude);
            HashMap<String, Object> params = new HashMap<>();
            params.put("from", new ParseGeoPoint(marker.getPosition().latitude, marker.getPosition().longitude));
            params.put("to", destination);
            params.put("with_traffic", true);
            params.put("with_route", true);
            params.put("order_id", orderId);

            ParseCloud.callFunctionInBackground("getEta", params, new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {

                        String route = object.getString("route");


                        if (route != null) {
                            List<LatLng> line = PolyUtil.decode(route);

                            if (polyline != null) {

                                polyline.setPoints(line);

                            } else {

                                polyline = mMap.addPolyline(new PolylineOptions()
                                        .geodesic(true)
                                        .addAll(line)
                                        .clickable(true));
                                polyline.setEndCap(new com.google.android.gms.maps.model.RoundCap());
                                polyline.setZIndex(1);
                                polyline.setWidth(15);
                                polyline.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                                polyline.setJointType(JointType.ROUND);
                            }
                            if(isNavigation)
                                changeToNavigationZoom();
                            else
                                animateMapToBounds();
                        }
                    }
                }
            });

        }else if(destinationMarker != null){
            ParseGeoPoint destination = new ParseGeoPoint(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude);
            HashMap<String, Object> params = new HashMap<>();
            params.put("from", new ParseGeoPoint(marker.getPosition().latitude, marker.getPosition().longitude));
            params.put("to", destination);
            params.put("with_traffic", true);
            params.put("with_route", true);
            params.put("order_id", orderId);

            ParseCloud.callFunctionInBackground("getEta", params, new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {

                        String route = object.getString("route");


                        if (route != null) {
                            List<LatLng> line = PolyUtil.decode(route);

                            if (polyline != null) {

                                polyline.setPoints(line);

                            } else {

                                polyline = mMap.addPolyline(new PolylineOptions()
                                        .geodesic(true)
                                        .addAll(line)
                                        .clickable(true));
                                polyline.setEndCap(new com.google.android.gms.maps.model.RoundCap());
                                polyline.setZIndex(1);
                                polyline.setWidth(15);
                                polyline.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                                polyline.setJointType(JointType.ROUND);
                            }
                            if(isNavigation)
                                changeToNavigationZoom();
                            else
                                animateMapToBounds();
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs a secondary location, the own marker and the destination; it places or moves the
     * secondary marker first. With drawing disabled it only refits the camera. Otherwise it asks
     * for a route from the destination to the secondary location, draws it in gray without a
     * z-index so it lies under the main route, and always ends in the fitted view rather than
     * navigation mode.
     */
    public void sendSubRouteRequest(LatLng subLoc) {
        logDebug("mapnavigationrequestsubroute");

        if (subLoc == null)
            return;

        if (marker == null)
            return;

        if (destinationMarker == null)
            return;

        if (this.subMarker == null) {
            MarkerOptions option = new MarkerOptions()
                    .position(subLoc)
                    .title("My Location")
                    .icon(BitmapDescriptorFactory.defaultMarker());
            this.subMarker = mMap.addMarker(option);
        } else {
            this.subMarker.setPosition(subLoc);
        }

        if(!drawRoute){
            animateMapToBounds();
            return;
        }

        ParseGeoPoint point1 = new ParseGeoPoint(destinationMarker.getPosition().latitude, destinationMarker.getPosition().longitude);
        ParseGeoPoint point2 = new ParseGeoPoint(subLoc.latitude,subLoc.longitude);

        HashMap<String, Object> params = new HashMap<>();
        params.put("from", point1);
        params.put("to", point2);
        params.put("with_traffic", true);
        params.put("with_route", true);
        params.put("order_id", orderId);

        ParseCloud.callFunctionInBackground("getEta", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {

                    String route = object.getString("route");

                    if (route != null) {
                        List<LatLng> line = PolyUtil.decode(route);

                        if (subPolyline != null) {

                            subPolyline.setPoints(line);

                        } else {

                            subPolyline = mMap.addPolyline(new PolylineOptions()
                                    .geodesic(true)
                                    .addAll(line)
                                    .clickable(true));
                            subPolyline.setEndCap(new com.google.android.gms.maps.model.RoundCap());
                            subPolyline.setWidth(15);
                            subPolyline.setColor(ContextCompat.getColor(activity,R.color.gray));
                            subPolyline.setJointType(JointType.ROUND);
                        }
                        animateMapToBounds();
                    }
                }
            }
        });
    }

    /**
     * Bus handler for route search results. Nothing happens before the map exists, when
     * response.flag is set, or when drawing is disabled. A non-null objectId other than "sub" is
     * ignored; "sub" with at least one route updates subPolyline, while "sub" with no routes falls
     * through to the main branch, which then draws nothing. A null objectId updates the main
     * polyline from the first route's overview polyline.
     */
    @Subscribe
    public void getRouteMessage(RouteServices.SearchRouteResponse response) {
        if(mMap != null){
            if(response.flag){
                return;
            }
            Log.d("123456789","mapnavigationrouteresponse");
            if(!drawRoute){
                return;
            }
            if(response.objectId != null){
                if(!response.objectId.equals("sub")){
                    return;
                }
                if(response.route.getRoutes().size() > 0){

                    List<LatLng> line = PolyUtil.decode(response.route.getRoutes().get(0).getOverviewPolyline().getPoints());

                    if(subPolyline != null){

                        subPolyline.setPoints(line);

                    }else{

                        subPolyline = mMap.addPolyline(new PolylineOptions()
                                .geodesic(true)
                                .addAll(line)
                                .clickable(true));
                        subPolyline.setEndCap(new com.google.android.gms.maps.model.RoundCap());
                        subPolyline.setWidth(15);
                        subPolyline.setColor(ContextCompat.getColor(activity,R.color.gray));
                        subPolyline.setJointType(JointType.ROUND);
                    }

                    animateMapToBounds();
                    return;
                }
            }

            logDebug("getRouteMessage Map navigation: "+response.route.getRoutes().size());

            if(response.route.getRoutes().size() > 0){

                if(response.route.getRoutes().get(0).getOverviewPolyline().getPoints() != null) {

                    List<LatLng> line = PolyUtil.decode(response.route.getRoutes().get(0).getOverviewPolyline().getPoints());

                    if (polyline != null) {

                        polyline.setPoints(line);

                    } else {

                        polyline = mMap.addPolyline(new PolylineOptions()
                                .geodesic(true)
                                .addAll(line)
                                .clickable(true));
                        polyline.setEndCap(new com.google.android.gms.maps.model.RoundCap());
                        polyline.setZIndex(1);
                        polyline.setWidth(15);
                        polyline.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        polyline.setJointType(JointType.ROUND);
                    }

                    if(isNavigation)
                        changeToNavigationZoom();
                    else
                        animateMapToBounds();
                }
            }
        }

    }

    /**
     * Always leaves navigation mode. With a main route, the bounds cover its points plus those of
     * the secondary route; without one they cover whichever markers exist, and the secondary route
     * is ignored. An empty builder, or a map not yet laid out, throws IllegalStateException, which
     * is caught so the camera simply stays put.
     */
    private void animateMapToBounds() {

        isNavigation = false;

        logDebug("animateMapToBounds");

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if(polyline != null){
            for (int i = 0; i < polyline.getPoints().size(); i++) {
                builder.include(polyline.getPoints().get(i));
            }
            if(subPolyline != null){
                List<LatLng> points = subPolyline.getPoints();
                for (int i = 0; i < points.size(); i++) {
                    builder.include(points.get(i));
                }
            }
        }else {
            if (marker != null) {
                builder.include(marker.getPosition());
            }
            if (destinationMarker != null) {
                builder.include(destinationMarker.getPosition());
            }
            if(this.subMarker != null){
                builder.include(this.subMarker.getPosition());
            }
        }

        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            mMap.animateCamera(cu);
        }catch (IllegalStateException e){

        }
        recenterButton.setVisibility(View.GONE);
        hideRecenter = true;

        // Fires the route-ready listener at most once per drawRoute call.
        if(isRouteReadyFlag){
            isRouteReadyFlag = false;
            if(listener2 != null)
                listener2.OnRouteReady();
        }

    }

    /**
     * Takes effect on the next bounds fit; nothing is moved here.
     */
    public void setPadding(int padding){
        this.padding = padding;
    }

    /**
     * Bus handler for location fixes; fixes arriving before the map exists, or without a location,
     * are dropped.
     */
    @Subscribe
    public void getLocationMessage(LocationService.GetLocationResponse response) {

        if (response.location != null) {
            logDebug("getLocationMessage");
            if (mMap != null) {
                updateMarker(new LatLng(response.location.getLatitude(), response.location.getLongitude()));
                if (destinationMarker != null) {
                    configureRoute();
                }
            }
        }
    }

    /**
     * Used only when the own marker is next created; an existing marker keeps its icon.
     */
    public void setMyMarkerBitmap(BitmapDescriptor myMarkerBitmap){
        this.myMarkerBitmap = myMarkerBitmap;
    }

    /**
     * Must be called for the map to load, because connecting the client is what triggers initMap.
     */
    public void onStart(){
        logDebug("onStart");
        if(mClient != null){
            mClient.connect();
        }
    }

    /**
     * Clears the shared view only while it is still inside this instance's layout, so a view
     * already moved to another instance survives; unregistering twice is absorbed by the catch.
     */
    public void onDestroy(){
        logDebug("onDestroy");
        if(mClient != null){
            mClient.disconnect();
        }
        if (rootView != null && rootView.getParent() == constraintLayout) {
            rootView = null;
        }
        try{
            bus.unregister(this);
        }catch (IllegalArgumentException e ){

        }
    }

    private void logDebug(String text){
        Log.d("reached",text);
    }

    public boolean isAllowRecenter() {
        return allowRecenter;
    }

    public void setAllowRecenter(boolean allowRecenter) {
        this.allowRecenter = allowRecenter;
    }

    /**
     * true applies the raw style resource and false restores the default style; before the map
     * exists the call has no effect.
     */
    public void setMapStyle(boolean stylize){

        if(mMap != null){
            if(stylize)
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity,R.raw.style));
            else
                mMap.setMapStyle(null);
        }
    }

}
