// Stand-in for com.google.android.gms.maps.Projection (play-services-maps needs Google Play
// services on a device): converts between map coordinates and view pixels with a flat Web
// Mercator mapping around the camera (tilt and bearing ignored).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng location) {
        return map.toScreen(location);
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y);
    }
}
