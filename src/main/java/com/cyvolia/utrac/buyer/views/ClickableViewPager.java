/*
 * Feeds every touch event to a GestureDetector before the normal ViewPager dispatch. Paging and
 * the children's touch handling still work, and a single tap is reported as the index of the page
 * shown at that moment.
 */
package com.cyvolia.utrac.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that reports a single tap on the current page.
 */
public class ClickableViewPager extends ViewPager {

    private OnItemClickListener onItemClickListener;
    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null) {
                    // Reports getCurrentItem, the page on screen, whatever point of the page was
                    // touched.
                    onItemClickListener.onItemClick(getCurrentItem());
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before any child can consume it, and its result is ignored;
        // the pager's own dispatch decides the return value.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
