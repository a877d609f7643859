package common.disk.clean.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.widget.CircleProgressBar;

import unnamed.FileSizeFormatter;
import unnamed.ScreenUtils;
import unnamed.UnitSizeSpan;

/**
 * Header of the analysis result. The primary and secondary sets are built here, the clean and icon
 * sets by the listener classes; all are kept here so they can be checked and stopped.
 */
public class DiskAnalyseResultHeaderView extends LinearLayout {
    View cleanOverView;
    TextView titleView;
    public TextView displayStateView;
    public CircleProgressBar progressBar;
    public Callback callback;
    public View progressLayout;
    public AnimatorSet primaryAnimatorSet;
    public AnimatorSet secondaryAnimatorSet;
    AnimatorSet cleanAnimatorSet;
    AnimatorSet iconAnimatorSet;

    public int parentViewHeight;
    /**
     * The amount that counts down to zero during the clean animation.
     */
    public long totalSize;

    public DiskAnalyseResultHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.disk_analyse_result_header_view, this);
        cleanOverView = findViewById(R.id.rl_clean_over);
        titleView = (TextView) findViewById(R.id.iv_title);
        displayStateView = (TextView) findViewById(R.id.rl_display_state);
        progressBar = (CircleProgressBar) findViewById(R.id.rl_progress);
        progressLayout = findViewById(R.id.rl_progress_layout);

        Drawable drawable = cleanOverView.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setStroke(
                    ScreenUtils.dpToPx(context, 3),
                    context.getResources().getColor(R.color.color_49ffffff)); // 白色，占总数的 29%
        }
    }

    public void setDisplayDiskCleanSize(long size) {
        String sizeStr = FileSizeFormatter.format(size);
        SpannableString spannableString = new SpannableString(sizeStr);
        // Everything from the first space to the end, the unit part, gets UnitSizeSpan. The
        // formatted text needs a space for this.
        int index = sizeStr.indexOf(" ");
        spannableString.setSpan(new UnitSizeSpan(), index, sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed before end() because end() fires onAnimationEnd, which would start
        // the next stage on a detached view.
        if (secondaryAnimatorSet != null) {
            secondaryAnimatorSet.removeAllListeners();
            secondaryAnimatorSet.end();
            secondaryAnimatorSet = null;
        }

        if (primaryAnimatorSet != null) {
            primaryAnimatorSet.removeAllListeners();
            primaryAnimatorSet.end();
            primaryAnimatorSet = null;
        }

        if (cleanAnimatorSet != null) {
            cleanAnimatorSet.removeAllListeners();
            cleanAnimatorSet.end();
            cleanAnimatorSet = null;
        }

        if (iconAnimatorSet != null) {
            iconAnimatorSet.removeAllListeners();
            iconAnimatorSet.end();
            iconAnimatorSet = null;
        }
    }

    public void setParentViewHeight(int parentViewHeight) {
        this.parentViewHeight = parentViewHeight;
    }

    /**
     * Expands the header to the parent's height, the ring to 128dp and the title from 20 to 42sp
     * while the colour turns to the clean stage's first; the clean stage ($4) follows. The header
     * must sit in a RecyclerView, with setParentViewHeight called first.
     */
    public void startPrimaryAnimation() {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        int iconSize = ScreenUtils.dpToPx(getContext(), 128F);
        primaryAnimatorSet = startAnimatorSet(R.color.color_ff980a, new DiskAnalyseResultHeaderView$1(this),
                new DiskAnalyseResultHeaderView$3(this, titleParams, titleParams.topMargin, 0, iconParams,
                        ScreenUtils.dpToPx(getContext(), 24F), iconParams.height, iconSize - iconParams.height,
                        (RecyclerView.LayoutParams) getLayoutParams(), getHeight(), parentViewHeight - getHeight()),
                new DiskAnalyseResultHeaderView$4(this));
    }

    /**
     * Started when the clean stage ends: the colour turns to the released space's, the ring moves
     * to where the shrink starts (160dp) and the header to the parent's height; the flip and the
     * shrink ($9, $10) follow.
     */
    public void startSecondaryAnimation() {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        secondaryAnimatorSet = startAnimatorSet(R.color.disk_clean_released_space_card_bg, new DiskAnalyseResultHeaderView$7(this),
                new DiskAnalyseResultHeaderView$8(this, titleParams, titleParams.topMargin, 0, iconParams, iconParams.topMargin,
                        ScreenUtils.dpToPx(getContext(), 160F) - iconParams.topMargin,
                        (RecyclerView.LayoutParams) getLayoutParams(), getHeight(), parentViewHeight - getHeight()),
                new DiskAnalyseResultHeaderView$9(this));
    }

    /**
     * Plays, for 600 ms, the colour from color_219ac0 to the given one and the layout steps (0 to
     * 100) together, then hands on to next.
     */
    private AnimatorSet startAnimatorSet(int toColor, ValueAnimator.AnimatorUpdateListener colorListener,
            ValueAnimator.AnimatorUpdateListener stepListener, Animator.AnimatorListener next) {
        Resources resources = getResources();
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                resources.getColor(R.color.color_219ac0), resources.getColor(toColor));
        colorAnimator.addUpdateListener(colorListener);
        ValueAnimator stepAnimator = ValueAnimator.ofInt(0, 100);
        stepAnimator.addUpdateListener(stepListener);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, stepAnimator);
        animatorSet.setDuration(600L);
        animatorSet.addListener(next);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Called on the UI thread from animation callbacks. It may be unset, and callers check it for
     * null.
     */
    public interface Callback {
        void onCleanStart();

        void onColorChanged(int color);

        void onCleanFinished();
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }
}
