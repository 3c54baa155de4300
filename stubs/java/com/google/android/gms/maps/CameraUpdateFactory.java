// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps needs Google
// Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition resolve(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition resolve(GoogleMap map) {
                return new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
            }
        });
    }

    /** Fits the bounds inside the map view less its padding and padding px on every side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition resolve(GoogleMap map) {
                // Before the map view is laid out, the screen size is used. The real map throws
                // IllegalStateException for a map of size 0.
                return map.cameraForBounds(bounds, padding);
            }
        });
    }
}
