// Stand-in for com.elconfidencial.bubbleshowcase.BubbleShowCase (not served by any registry): a
// dimmed overlay on the activity's window with a coloured bubble (title and description) beside
// the target view; a tap anywhere dismisses it.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCase {

    public enum ArrowPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final Activity activity;
    private final String title;
    private final String description;
    private final int backgroundColor;
    private final int textColor;
    private final ArrowPosition arrowPosition;
    private final View targetView;
    private FrameLayout overlay;

    BubbleShowCase(BubbleShowCaseBuilder builder) {
        activity = builder.activity;
        title = builder.title;
        description = builder.description;
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        arrowPosition = builder.arrowPosition;
        targetView = builder.targetView;
    }

    void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);

        LinearLayout bubble = new LinearLayout(activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(8 * density);
        bubble.setBackground(background);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(textColor);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            bubble.addView(titleView);
        }
        if (description != null) {
            TextView descriptionView = new TextView(activity);
            descriptionView.setText(description);
            descriptionView.setTextColor(textColor);
            bubble.addView(descriptionView);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (targetView != null) {
            int[] target = new int[2];
            int[] origin = new int[2];
            targetView.getLocationInWindow(target);
            root.getLocationInWindow(origin);
            int left = target[0] - origin[0];
            int top = target[1] - origin[1];
            // No arrow is drawn here, unlike the library's bubble, which points an arrow at the
            // target. The position only picks the side, using fixed offsets rather than the
            // bubble's measured size. With 12 dp padding, BOTTOM puts the bubble's top 72 dp above
            // the target, and RIGHT (the default branch) puts its left edge 192 dp left of it.
            // Both are clamped at 0.
            switch (arrowPosition) {
                case TOP:
                    params.leftMargin = left;
                    params.topMargin = top + targetView.getHeight() + pad;
                    break;
                case BOTTOM:
                    params.leftMargin = left;
                    params.topMargin = Math.max(0, top - pad * 6);
                    break;
                case LEFT:
                    params.leftMargin = left + targetView.getWidth() + pad;
                    params.topMargin = top;
                    break;
                default:
                    params.leftMargin = Math.max(0, left - pad * 16);
                    params.topMargin = top;
                    break;
            }
        }

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        overlay.addView(bubble, params);
        root.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
