// Stand-in for com.smarteist.autoimageslider.SliderView (the autoimageslider library is not served
// by any registry): a ViewPager showing the adapter's pages, a row of indicator dots, and an
// optional auto cycle that turns the page every few seconds while the view is attached.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            slideToNextPosition();
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };
    private SliderViewAdapter<?> adapter;
    private int scrollTimeInSec = 2;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private boolean forward = true;
    private boolean autoCycle;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private IndicatorAnimationType indicatorAnimation = IndicatorAnimationType.NONE;
    private SliderAnimations transformAnimation = SliderAnimations.SIMPLETRANSFORMATION;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }
        });
        updateIndicator();
    }

    public int getCurrentPagePosition() {
        return pager.getCurrentItem();
    }

    public void startAutoCycle() {
        autoCycle = true;
        handler.removeCallbacks(cycle);
        if (isAttachedToWindow()) {
            handler.postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = Math.max(1, seconds);
        if (autoCycle) {
            startAutoCycle();
        }
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    /**
     * The type is stored but never read, so the dots switch colour at once. The library animates
     * the indicator with the chosen type; with WORM, the dot stretches toward the next page.
     */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
        indicatorAnimation = type;
    }

    /**
     * The value is stored but never applied to the pager, so pages always use the ViewPager's
     * default slide. The library sets a page transformer for the chosen animation.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        updateIndicator();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        updateIndicator();
    }

    /** Turns one page in the auto-cycle direction (wrapping, or reversing for back-and-forth). */
    public void slideToNextPosition() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        int current = pager.getCurrentItem();
        int next;
        if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
            if (forward && current == count - 1) forward = false;
            else if (!forward && current == 0) forward = true;
            next = forward ? current + 1 : current - 1;
        } else if (autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT) {
            next = current == 0 ? count - 1 : current - 1;
        } else {
            next = current == count - 1 ? 0 : current + 1;
        }
        pager.setCurrentItem(next, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        int count = adapter == null ? 0 : adapter.getCount();
        while (indicator.getChildCount() > count) {
            indicator.removeViewAt(indicator.getChildCount() - 1);
        }
        while (indicator.getChildCount() < count) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, params);
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == pager.getCurrentItem() ? selectedColor : unselectedColor);
            indicator.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
