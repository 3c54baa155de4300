// Stand-in for com.hsalf.smilerating.SmileRating (not served by any registry): five faces in a row,
// each a circle with its name below; a tap (or setSelectedSmile) picks one and tells the listener.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SmileRating extends BaseRating {

    public interface OnSmileySelectionListener {
        void onSmileySelected(@Smiley int smiley, boolean reselected);
    }

    private final String[] names = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.parseColor("#f2dd68");
    private int angryColor = Color.parseColor("#e57367");
    private int drawingColor = Color.parseColor("#353431");
    private int selected = NONE;
    private OnSmileySelectionListener listener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileRating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setNameForSmile(@Smiley int smiley, String name) {
        names[smiley] = name == null ? "" : name;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setAngryColor(int color) {
        angryColor = color;
        invalidate();
    }

    public void setDrawingColor(int color) {
        drawingColor = color;
        invalidate();
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    @Smiley
    public int getSelectedSmile() {
        return selected;
    }

    /** Selects a face as a tap would, and tells the listener. */
    public void setSelectedSmile(@Smiley int smiley) {
        if (smiley < TERRIBLE || smiley > GREAT) {
            throw new IllegalArgumentException("no such smiley: " + smiley);
        }
        boolean reselected = smiley == selected;
        selected = smiley;
        invalidate();
        if (listener != null) {
            listener.onSmileySelected(smiley, reselected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width / 4, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 5f;
        float radius = Math.min(cell, getHeight() * 0.7f) * 0.35f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius * 0.6f);
        for (int i = TERRIBLE; i <= GREAT; i++) {
            float cx = cell * i + cell / 2;
            float cy = radius * 1.2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i <= BAD ? angryColor : normalColor);
            paint.setAlpha(i == selected ? 255 : 120);
            // Each face is drawn as a flat coloured circle, and the chosen one only grows and
            // turns opaque; the library draws each face with eyes and a mouth and animates the
            // selection between faces.
            canvas.drawCircle(cx, cy, i == selected ? radius * 1.15f : radius, paint);
            paint.setAlpha(255);
            paint.setColor(drawingColor);
            canvas.drawText(names[i], cx, cy + radius * 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int smiley = (int) (event.getX() / (getWidth() / 5f));
            setSelectedSmile(Math.max(TERRIBLE, Math.min(GREAT, smiley)));
            performClick();
        }
        return true;
    }
}
