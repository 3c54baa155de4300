// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps needs
// Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Works at any time here, unlike the real factory, which fails until the maps library is
     * initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, -1f);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image, -1f);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360)");
        }
        return new BitmapDescriptor(0, null, hue);
    }
}
