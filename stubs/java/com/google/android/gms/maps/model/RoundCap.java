// Stand-in for com.google.android.gms.maps.model.RoundCap (play-services-maps needs Google Play
// services on a device).
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
    public RoundCap() {
    }
}
