/*
 * A floating action button that, when the base touch handling does not consume an event, clears
 * its pressed state and cancels any pending long press on finger lift.
 */
package com.cyvolia.utrac.buyer.spaceView;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CentreButton extends FloatingActionButton {

    public CentreButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = super.onTouchEvent(event);
        if (!result) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancelLongPress();
            }

            setPressed(false);
        }
        return result;
    }
}
