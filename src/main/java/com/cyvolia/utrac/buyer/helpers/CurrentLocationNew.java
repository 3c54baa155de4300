/*
 * Drives a fused-location client from lifecycle events. ON_START builds a GoogleApiClient and
 * connects it, its onConnected callback requests updates, and ON_STOP removes them and drops the
 * client. The client field is the shared state: it is non-null from start until stop. Each fix,
 * whether the last known one or a later update, goes through report to the callback as a latitude
 * and longitude pair, while connection and permission outcomes reach it as plain message strings.
 * Instances come only from Builder and act only on events delivered to onStateChanged.
 */
package com.cyvolia.utrac.buyer.helpers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Reports the device location to an EasyLocationCallback while the observed lifecycle is started:
 * the last known fix first, then fused-location updates. On stop the updates are removed and
 * onLocationUpdateRemoved is called.
 */
public class CurrentLocationNew implements LifecycleEventObserver {

    private static final String TAG = "EasyLocationProvider";

    private final Context context;
    private final long interval;
    private final long fastestInterval;
    private final EasyLocationCallback callback;
    /**
     * Null until start and again after stop; start checks it to ignore a second ON_START while a
     * client exists.
     */
    private GoogleApiClient googleApiClient;

    /**
     * One listener for the whole object, so removeLocationUpdates in stop names the same listener
     * that requestUpdates registered.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    private CurrentLocationNew(Builder builder) {
        context = builder.context;
        interval = builder.interval;
        fastestInterval = builder.fastestInterval;
        callback = builder.callback;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Other events, such as ON_RESUME or ON_DESTROY, are ignored, so updates run only between
        // start and stop.
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        }
    }

    private void start() {
        if (googleApiClient != null) {
            return;
        }
        // Updates are not requested here: connect is asynchronous, and requestUpdates runs from
        // onConnected once the client is ready.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (callback != null) {
                            callback.onGoogleAPIClient(googleApiClient, "Connected");
                        }
                        requestUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A suspension only informs the callback; updates are not requested again
                        // here, and stop still disconnects the client.
                        if (callback != null) {
                            callback.onGoogleAPIClient(googleApiClient, "Connection Suspended");
                        }
                    }
                })
                .build();
        googleApiClient.connect();
    }

    private void requestUpdates() {
        // Skips the call when stop has already cleared the client or its connection has gone.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }
        try {
            // Sending the cached fix first gives the callback a position at once, rather than
            // after a full interval.
            Location last = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (last != null) {
                report(last);
            }
            // With the Builder defaults, updates are asked for about every 10000 ms and are
            // accepted no faster than every 5000 ms.
            LocationRequest request = LocationRequest.create()
                    .setInterval(interval)
                    .setFastestInterval(fastestInterval)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, locationListener);
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission");
            if (callback != null) {
                callback.onGoogleAPIClient(googleApiClient, "Permission denied");
            }
        }
    }

    private void stop() {
        if (googleApiClient == null) {
            return;
        }
        // Updates are removed only from a connected client; a suspended client is just
        // disconnected.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
        googleApiClient.disconnect();
        googleApiClient = null;
        if (callback != null) {
            callback.onLocationUpdateRemoved();
        }
    }

    private void report(Location location) {
        // Null locations are dropped, as is every fix when no callback was set.
        if (callback != null && location != null) {
            callback.onLocationUpdated(location.getLatitude(), location.getLongitude());
        }
    }

    public interface EasyLocationCallback {
        void onGoogleAPIClient(GoogleApiClient googleApiClient, String message);

        void onLocationUpdated(double latitude, double longitude);

        void onLocationUpdateRemoved();
    }

    public static class Builder {
        private final Context context;
        /**
         * Milliseconds, as LocationRequest takes them; 10 s and 5 s unless the setters change
         * them.
         */
        private long interval = 10000;
        private long fastestInterval = 5000;
        /**
         * Optional; when null, no fix or status message is delivered.
         */
        private EasyLocationCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
            return this;
        }

        public Builder setListener(EasyLocationCallback callback) {
            this.callback = callback;
            return this;
        }

        public CurrentLocationNew build() {
            return new CurrentLocationNew(this);
        }
    }
}
