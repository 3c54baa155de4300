// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location
// needs Google Play services on a device). The app only declares a field of this type.
package com.google.android.gms.location;

public class FusedLocationProviderClient {
}
