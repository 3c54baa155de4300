// Stand-in for com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder (not served by any
// registry).
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

public class BubbleShowCaseBuilder {

    final Activity activity;
    String title;
    String description;
    int backgroundColor = Color.parseColor("#3F51B5");
    int textColor = Color.WHITE;
    BubbleShowCase.ArrowPosition arrowPosition = BubbleShowCase.ArrowPosition.TOP;
    View targetView;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    /** A colour value (ARGB). */
    public BubbleShowCaseBuilder backgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColorResourceId(int colorResId) {
        backgroundColor = ContextCompat.getColor(activity, colorResId);
        return this;
    }

    public BubbleShowCaseBuilder textColor(int color) {
        textColor = color;
        return this;
    }

    public BubbleShowCaseBuilder arrowPosition(BubbleShowCase.ArrowPosition position) {
        arrowPosition = position;
        return this;
    }

    public BubbleShowCaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public BubbleShowCase show() {
        BubbleShowCase showCase = new BubbleShowCase(this);
        showCase.show();
        return showCase;
    }
}
