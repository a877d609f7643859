/*
 * Draws a ring chart behind a centred percentage label. setSize turns a fraction into the label
 * text and a sweep angle, fixes the track at 360 degrees and starts a one-second animation. That
 * animation's 0 to 100 value scales both arcs, which are drawn clockwise from the top.
 * onSizeChanged derives the centre, radius and arc rectangle from the view size, and onDraw reads
 * those fields on each frame.
 */
package common.disk.clean.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ameliorate.fm.R;

import unnamed.DensityUtils;

/**
 * 弧形的存储空间图形绘制
 */
public class DeviceInfoGraph extends TextView {
    private static final int TRACK_COLOR = Color.parseColor("#eeeeee"); // 轨迹颜色
    private Paint paint; // 画笔对象

    private float centerX; // 圆心x坐标
    private float centerY; // 圆心y坐标
    private float radius; // 半径
    private RectF arcBounds; // 弧线所在的矩形区域

    /**
     * Progress arc in degrees. After setSize it is never below 6, and while it is 0 no progress
     * arc is drawn.
     */
    public int sweepAngle;
    /**
     * 0 until setSize sets it to 360; it decides whether onDraw shows a still full circle or the
     * animated track.
     */
    public int fullAngle;
    /**
     * Half the stroke width; the stroke is centred on its path, so insetting by this keeps it
     * inside the view edges.
     */
    private int strokeInset;
    private int progressColor;
    private int textSize;
    private int animatedPercent;
    private ValueAnimator animator;

    public DeviceInfoGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
        paint.setStyle(Paint.Style.STROKE);// 空心

        arcBounds = new RectF();
        progressColor = Color.parseColor("#f46535");
        int strokeWidth = DensityUtils.dpToPx(context, 6);

        if (attrs != null) {
            TypedArray arr = context
                    .obtainStyledAttributes(attrs, R.styleable.DeviceInfoGraph);

            if (arr != null) {
                // Index 0 is read as the text size and index 1 as the stroke width. The 12dp
                // default applies only when attributes are given; otherwise textSize stays 0 and
                // the paint's text size is left alone.
                textSize = arr.getDimensionPixelSize(0, DensityUtils.dpToPx(context, 12));
                strokeWidth = arr.getDimensionPixelSize(1, strokeWidth);
                arr.recycle();
            }
        }

        // Integer division: a 7 px stroke gives an inset of 3.
        strokeInset = strokeWidth / 2;

        paint.setStrokeWidth(strokeWidth);
        if (textSize != 0) {
            paint.setTextSize(textSize);
        }
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before setSize, fullAngle is 0, so the track is a plain circle drawn at once, with no
        // animation.
        if (fullAngle <= 0) {
            paint.setColor(TRACK_COLOR);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        if (fullAngle > 0) {
            paint.setColor(TRACK_COLOR);
            // Integer arithmetic from -90 degrees, the top: halfway through the animation, 360 *
            // 50 / 100 = 180 degrees of track are drawn.
            canvas.drawArc(arcBounds, -90, (fullAngle) * animatedPercent / 100, false, paint);// 绘制圆圈，进度条background
        }

        // Progress arc
        if (sweepAngle > 0) {
            paint.setColor(progressColor);
            // Drawn after the track so it lies on top. For setSize(0.25) sweepAngle is 90, and at
            // 40 percent of the animation 90 * 40 / 100 = 36 degrees show.
            canvas.drawArc(arcBounds, -90, (sweepAngle) * animatedPercent / 100, false, paint);// 根据进度画圆弧
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        centerX = w / 2;// 圆心X
        centerY = h / 2;// 圆心Y
        // The radius comes from the width alone while arcBounds spans both width and height, so
        // the circle and the arcs line up only on a square view.
        radius = centerX - strokeInset;
        arcBounds.set(strokeInset, strokeInset, w - strokeInset, h - strokeInset);// 设置一个看不见的画圆弧的矩形框
        arcBounds.inset(1, 1);
    }

    public void setSize(double percent) { // 百分比
        // The label truncates while the angle rounds: 0.256 gives "25%" but round(92.16) = 92
        // degrees. 0.01 gives "1%" and 4 degrees, which is raised to 6 below so a tiny share still
        // shows.
        int percentNum = (int) (100 * percent);
        setText(percentNum + "%");
        sweepAngle = (int) Math.round(360 * percent); // 应该绘画角度
        fullAngle = 360;
        if (sweepAngle < 6) {
            sweepAngle = 6;
        }

        invalidate();

        startProgressAnimation();
    }

    public final void startProgressAnimation() {
        // While an animation is running it is left as it is rather than restarted; onDraw reads
        // sweepAngle on every frame, so the running animation picks up new angles.
        if (animator == null || !animator.isRunning()) {
            animatedPercent = 0;
            animator = ValueAnimator.ofInt(0, 100);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // ofInt yields a boxed Integer, unboxed here; each update triggers a redraw
                    // with the larger share.
                    animatedPercent = (int) animator.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            // end() jumps to the final value 100, so the last update still runs and the arcs are
            // left at full length.
            animator.end();
        }
    }
}
