/*
 * animateProgress drives a ValueAnimator whose ticks write progress and invalidate, and onDraw
 * turns progress into the arc's sweep in firstProgressColor.
 */
package com.belvoto.transfer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress from 0 to 100, drawn clockwise from 12 o'clock.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int firstProgressColor = Color.WHITE;
    /**
     * Assigned directly, it repaints only when something else invalidates the view.
     */
    public int progress;
    private ValueAnimator animator;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels converted to screen pixels, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setFirstProgressColor(int color) {
        firstProgressColor = color;
        invalidate();
    }

    /**
     * Moves the progress from one value to the other over the duration in ms.
     */
    public void animateProgress(int from, int to, long duration) {
        if (animator != null) {
            // Stops the previous animation so two animators don't take turns writing progress.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Capped at 100 so the sweep never passes a full circle.
                progress = Math.min(100, (Integer) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles the oval's edge, so a half-stroke inset keeps it inside the view:
        // an 8 px stroke gives a 4 px inset.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(firstProgressColor);
        // Sweep is 3.6 degrees per point: progress 25 draws 90 degrees, a quarter ring.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
    }
}
