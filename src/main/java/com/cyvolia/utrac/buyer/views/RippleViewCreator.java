/*
 * Wraps the view's existing background as the content of a RippleDrawable, so the ripple draws
 * over it.
 */
package com.cyvolia.utrac.buyer.views;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * Adds a touch ripple over a view's current background.
 */
public class RippleViewCreator {

    private static final int RIPPLE_COLOR = Color.parseColor("#33000000");

    public static void addRippleToView(View view) {
        Drawable background = view.getBackground();
        // With no background there is nothing to bound the ripple, so a plain mask keeps it within
        // the view's bounds.
        Drawable mask = background == null ? new ColorDrawable(Color.WHITE) : null;
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), background, mask));
    }
}
