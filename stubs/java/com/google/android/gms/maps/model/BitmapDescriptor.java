// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps needs Google
// Play services on a device): names a marker image (a resource, a bitmap or a default pin hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The drawable resource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default pin's hue, or -1 for a resource or bitmap. */
    public float getHue() {
        return hue;
    }
}
