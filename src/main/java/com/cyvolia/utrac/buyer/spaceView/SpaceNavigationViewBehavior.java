/*
 * A coordinator-layout behavior that keeps its child clear of a snackbar and slides it away or
 * back as content scrolls vertically. The layout calls layoutDependsOn to pair the child with a
 * snackbar, then onDependentViewChanged whenever that snackbar moves. Nested scroll events move
 * the child through Utils, either down by its own height or back to zero.
 */
package com.cyvolia.utrac.buyer.spaceView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

class SpaceNavigationViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public SpaceNavigationViewBehavior(Context context, AttributeSet attrs) {
    }
    public SpaceNavigationViewBehavior() {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {

        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {

        // Lifts the child by the part of the snackbar now on screen, capped at zero so it never
        // moves down; a 48-pixel snackbar at translation 0 gives -48, and at translation 48 (off
        // screen) gives 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {

        // Accepting vertical scrolls is what lets onNestedScroll receive their deltas.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive consumed dy hides the child below its resting place, a negative one restores
        // it, and zero leaves it unchanged.
        if (dyConsumed > 0) {
            Utils.makeTranslationYAnimation(child, child.getHeight());
        } else if (dyConsumed < 0) {
            Utils.makeTranslationYAnimation(child, 0);
        }
    }

}
