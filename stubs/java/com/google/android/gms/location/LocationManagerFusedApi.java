// Stand-in for the fused location provider of play-services-location (needs Google Play services on
// a device): reads Android's LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

class LocationManagerFusedApi implements FusedLocationProviderApi {

    private static final String[] LAST_LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        if (manager == null) {
            return null;
        }
        for (String provider : LAST_LOCATION_PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: try the next one.
            }
        }
        return null;
    }

    @Override
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        active.put(listener, platformListener);
        // Only the fastest interval reaches the platform, as its minimum time between fixes, with
        // no minimum distance. Interval and priority are ignored, while the fused provider paces
        // and sources its updates by them. With the defaults this is 600000 ms per provider.
        long minTime = Math.max(0, request.getFastestInterval());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, minTime, 0f, platformListener, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: use the others.
            }
        }
    }

    @Override
    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = active.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
    }
}
