// Stand-in for com.google.android.gms.maps.model.Cap (play-services-maps needs Google Play services
// on a device): the shape drawn at a polyline's end.
package com.google.android.gms.maps.model;

public class Cap {
    protected Cap() {
    }
}
