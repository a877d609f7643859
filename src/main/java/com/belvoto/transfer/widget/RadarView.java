/*
 * A repeating ValueAnimator writes angle from 0 to 360 and invalidates on each tick; setScanning
 * starts or cancels it, and onDraw draws the beam only while scanning is true.
 */
package com.belvoto.transfer.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings around the centre and, while scanning, a beam that turns once every two seconds.
 */
public class RadarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator sweep = ValueAnimator.ofFloat(0f, 360f);
    private float angle;
    private boolean scanning;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E88E5);
        sweep.setDuration(2000);
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        // The isStarted check keeps a second setScanning(true) from restarting the beam at 0
        // degrees.
        if (scanning && !sweep.isStarted()) {
            sweep.start();
        } else if (!scanning) {
            // angle keeps its last value, but onDraw hides the beam because scanning is false.
            sweep.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side less one stroke width: a 200 by 300 px view with a 6 px stroke
        // gives 94.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        for (int ring = 1; ring <= 3; ring++) {
            // Rings at one third, two thirds and the full radius.
            canvas.drawCircle(cx, cy, radius * ring / 3, paint);
        }
        if (scanning) {
            // 0 degrees points right, and because screen y grows downward the beam turns
            // clockwise.
            double rad = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), paint);
        }
    }
}
