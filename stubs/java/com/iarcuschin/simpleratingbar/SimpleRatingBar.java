/*
 * Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar): not served by any registry
 * reachable here. Called members only: a row of five stars drawn as filled or outlined circles;
 * touching a star sets the rating to it.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    /**
     * The number of stars is fixed at five in this stub, unlike the library, where the
     * srb_numberOfStars attribute or setNumberOfStars sets it.
     */
    private final int numberOfStars = 5;
    private float rating;
    private OnRatingBarChangeListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The attribute set reaches only View, so the library's own srb_ attributes (colors, star
     * size, rating and so on) are ignored here; the colors and border width below are fixed
     * values.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xFFFFC107);
        borderPaint.setColor(0xFFFFC107);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    /** Clamps to 0..5, redraws and tells the listener (fromUser false). */
    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(numberOfStars, rating));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, fromUser);
        }
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * numberOfStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / numberOfStars;
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2
                - borderPaint.getStrokeWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < numberOfStars; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2;
            canvas.drawCircle(cx, cy, radius, borderPaint);
            if (rating >= i + 1) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else if (rating > i) {
                // A partly filled star is shown as a smaller filled circle.
                canvas.drawCircle(cx, cy, radius * (rating - i), fillPaint);
            }
        }
    }

    /** Touching or dragging sets the rating to the whole star under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / numberOfStars;
        if (cell > 0) {
            float stars = (float) Math.ceil((event.getX() - getPaddingLeft()) / cell);
            if (stars != rating) {
                setRating(stars, true);
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
