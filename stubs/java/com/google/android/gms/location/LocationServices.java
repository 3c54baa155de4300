// Stand-in for com.google.android.gms.location.LocationServices (play-services-location needs
// Google Play services on a device): the fused provider is answered from Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedApi();

    private LocationServices() {
    }
}
