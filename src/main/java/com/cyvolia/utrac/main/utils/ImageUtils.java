package com.cyvolia.utrac.main.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /**
     * A copy of the bitmap scaled to width x height.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
