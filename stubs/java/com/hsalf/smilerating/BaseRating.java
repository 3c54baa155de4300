// Stand-in for com.hsalf.smilerating.BaseRating (the SmileRating library is not served by any
// registry): the five smiley values and their annotation.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseRating extends View {

    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;
    public static final int NONE = -1;

    @IntDef({TERRIBLE, BAD, OKAY, GOOD, GREAT, NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Smiley {
    }

    protected BaseRating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
