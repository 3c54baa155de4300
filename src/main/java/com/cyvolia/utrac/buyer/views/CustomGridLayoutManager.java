/*
 * Passes each constructor straight to GridLayoutManager and changes only the answer to
 * supportsPredictiveItemAnimations.
 */
package com.cyvolia.utrac.buyer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager that always allows predictive item animations.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * RecyclerView calls this form when the manager is named in layout XML.
     */
    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning true in every state lets RecyclerView run a pre-layout pass, so items entering or
     * leaving can animate from their off-screen positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
