// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location
// needs Google Play services on a device).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** The last known fix (GPS, else network, else fused provider), or null. */
    Location getLastLocation(GoogleApiClient client);

    /** Delivers fixes from the GPS and network providers on the main thread until removed. */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
