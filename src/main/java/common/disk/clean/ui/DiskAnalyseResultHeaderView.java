/*
 * Runs a staged clean-up animation on a list header and reports its progress through Callback.
 * startPrimaryAnimation grows the header to its parent's height and enlarges the ring and title
 * while the background colour changes. When that set ends, CleanStageStarter counts totalSize down
 * to zero, and its end calls startSecondaryAnimation. After the secondary set, a two-half flip of
 * the ring layout swaps the title and progress bar for cleanOverView, and a last set shrinks the
 * header and ring. Each stage mutates the same layout params objects in place and applies them
 * with setLayoutParams on the header.
 */
package common.disk.clean.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.widget.CircleProgressBar;

import unnamed.FileSizeFormatter;
import unnamed.Rotate3dAnimation;
import unnamed.ScreenUtils;
import unnamed.UnitSizeSpan;

/**
 * Header of the analysis result. The primary and secondary sets are built here, the clean and icon
 * sets by the listener classes; all are kept here so they can be checked and stopped.
 */
public class DiskAnalyseResultHeaderView extends LinearLayout {
    /**
     * Made visible midway through the flip, at the moment the title and progress bar are set to
     * GONE.
     */
    View cleanOverView;
    TextView titleView;
    /**
     * Shows the stage name; the clean stage sets it to the clean-up title.
     */
    public TextView displayStateView;
    public CircleProgressBar progressBar;
    public Callback callback;
    public View progressLayout;
    public AnimatorSet primaryAnimatorSet;
    public AnimatorSet secondaryAnimatorSet;
    /**
     * Package-visible so CleanStageStarter can store and check it; FlipEndListener does the same
     * with iconAnimatorSet.
     */
    AnimatorSet cleanAnimatorSet;
    AnimatorSet iconAnimatorSet;

    /**
     * Target height for the expand and settle stages. If it is still 0 when a stage starts, the
     * height delta is -getHeight() and the header shrinks to 0.
     */
    public int parentViewHeight;
    /**
     * Byte count counted down by the clean stage. It is read on every frame, so the caller sets it
     * before that stage begins.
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

        // The stroke is only changed when the background is a GradientDrawable; any other drawable
        // is left as it is.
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
        // The span runs from the first space to the end, so the unit after the number gets
        // UnitSizeSpan. The formatted text must contain a space: with none, indexOf returns -1,
        // which setSpan rejects.
        int index = sizeStr.indexOf(" ");
        spannableString.setSpan(new UnitSizeSpan(), index, sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed before end() because end() still delivers onAnimationEnd. That
        // callback would otherwise start the next stage (clean, secondary or flip) on a detached
        // view.
        if (secondaryAnimatorSet != null) {
            secondaryAnimatorSet.removeAllListeners();
            secondaryAnimatorSet.end();
            // Nulling the field lets the guards in CleanStageStarter and FlipEndListener build a
            // fresh set next time.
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
        // Must be called before startPrimaryAnimation or startSecondaryAnimation, which read it
        // once when they build their step listeners.
        this.parentViewHeight = parentViewHeight;
    }

    /**
     * Expands the header to the parent's height, the ring to 128dp and the title from 20 to 42sp
     * while the colour turns to the clean stage's first; the clean stage (CleanStageStarter) follows. The header
     * must sit in a RecyclerView, with setParentViewHeight called first.
     */
    public void startPrimaryAnimation() {
        // These are the params objects the views already hold. The step listeners mutate them on
        // every frame, and the changes take effect in the next layout pass without new objects.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        // Target ring size in px. ExpandStepListener receives a title margin kept as is (delta 0),
        // a ring top margin rising from 0 to 24dp, a ring size going from its current height to
        // this value, and a header height going from getHeight() to parentViewHeight.
        int iconSize = ScreenUtils.dpToPx(getContext(), 128F);
        // The colour ends at color_ff980a, where the clean stage's own colour animation begins, so
        // the hand-over shows no jump.
        primaryAnimatorSet = startAnimatorSet(R.color.color_ff980a, new ColorListener(this),
                new ExpandStepListener(this, titleParams, titleParams.topMargin, 0, iconParams,
                        ScreenUtils.dpToPx(getContext(), 24F), iconParams.height, iconSize - iconParams.height,
                        (RecyclerView.LayoutParams) getLayoutParams(), getHeight(), parentViewHeight - getHeight()),
                new CleanStageStarter(this));
    }

    /**
     * Started when the clean stage ends: the colour turns to the released space's, the ring moves
     * to where the shrink starts (160dp) and the header to the parent's height; the flip and the
     * shrink (FlipStarter, FlipEndListener) follow.
     */
    public void startSecondaryAnimation() {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        // The title margin is kept again (delta 0). The ring's top margin moves from its current
        // value to 160dp, where the shrink later starts, and the header height goes to
        // parentViewHeight. Ring size is untouched here, so it stays at the 128dp the expand stage
        // left.
        secondaryAnimatorSet = startAnimatorSet(R.color.disk_clean_released_space_card_bg, new ColorListener(this),
                new SettleStepListener(this, titleParams, titleParams.topMargin, 0, iconParams, iconParams.topMargin,
                        ScreenUtils.dpToPx(getContext(), 160F) - iconParams.topMargin,
                        (RecyclerView.LayoutParams) getLayoutParams(), getHeight(), parentViewHeight - getHeight()),
                new FlipStarter(this));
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
        // The step runs 0 to 100 so each step listener can treat the value as a percentage of its
        // deltas.
        ValueAnimator stepAnimator = ValueAnimator.ofInt(0, 100);
        stepAnimator.addUpdateListener(stepListener);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, stepAnimator);
        // The set's duration is applied to both children, so colour and layout finish on the same
        // frame.
        animatorSet.setDuration(600L);
        // next is CleanStageStarter for the primary set and FlipStarter for the secondary one; it
        // runs when the set ends.
        animatorSet.addListener(next);
        animatorSet.start();
        // Returned so the caller can keep it in a field for the checks in onDetachedFromWindow.
        return animatorSet;
    }

    /**
     * onCleanStart fires as each clean stage begins. onColorChanged fires on every colour frame of
     * the primary, clean and secondary sets. onCleanFinished fires when the clean set ends, just
     * before the secondary stage starts.
     */
    public interface Callback {
        void onCleanStart();

        void onColorChanged(int color);

        void onCleanFinished();
    }

    public void setCallBack(Callback callback) {
        // May be null; every call site checks for null before calling it.
        this.callback = callback;
    }

    /**
     * Shared by the three colour animations; it paints the header background and forwards the same
     * ARGB value so outer views can match it.
     */
    static final class ColorListener
        implements ValueAnimator.AnimatorUpdateListener
    {

        public final void onAnimationUpdate(ValueAnimator animation)
        {
            // ArgbEvaluator produces a boxed Integer colour.
            int value = ((Integer)animation.getAnimatedValue()).intValue();
            view.setBackgroundColor(value);
            if(view.callback != null)
                view.callback.onColorChanged(value);
        }

        final DiskAnalyseResultHeaderView view;

        ColorListener(DiskAnalyseResultHeaderView view)
        {
            this.view = view;
        }
    }

    /**
     * Drives the final shrink after the flip: header height, ring top margin and ring size all
     * move from their start values by their deltas together.
     */
    static final class ShrinkStepListener
        implements ValueAnimator.AnimatorUpdateListener
    {

        public final void onAnimationUpdate(ValueAnimator animation)
        {
            int value = ((Integer)animation.getAnimatedValue()).intValue();
            // Integer arithmetic, where negative deltas shrink. A start of 1600 px and a target of
            // 288 px give a delta of -1312, so at value 50 the height is 1600 - 656 = 944.
            viewParams.height = viewHeightStart + (viewHeightDelta * value) / 100;
            iconParams.topMargin = iconTopMarginStart + (iconTopMarginDelta * value) / 100;
            int iconSize = iconSizeStart + (value * iconSizeDelta) / 100;
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            // Only the header's params are set again. The ring's params were changed in place and
            // are measured in the layout pass this call requests.
            view.setLayoutParams(viewParams);
        }

        final RecyclerView.LayoutParams viewParams;
        final int viewHeightStart;
        final int viewHeightDelta;
        final LinearLayout.LayoutParams iconParams;
        final int iconTopMarginStart;
        final int iconTopMarginDelta;
        final int iconSizeStart;
        final int iconSizeDelta;
        final DiskAnalyseResultHeaderView view;

        ShrinkStepListener(DiskAnalyseResultHeaderView headerView, RecyclerView.LayoutParams viewParams, int viewHeightStart, int viewHeightDelta, LinearLayout.LayoutParams iconParams, int iconTopMarginStart, 
                int iconTopMarginDelta, int iconSizeStart, int iconSizeDelta)
        {
            view = headerView;
            this.viewParams = viewParams;
            this.viewHeightStart = viewHeightStart;
            this.viewHeightDelta = viewHeightDelta;
            this.iconParams = iconParams;
            this.iconTopMarginStart = iconTopMarginStart;
            this.iconTopMarginDelta = iconTopMarginDelta;
            this.iconSizeStart = iconSizeStart;
            this.iconSizeDelta = iconSizeDelta;
        }
    }

    static final class ExpandStepListener
        implements ValueAnimator.AnimatorUpdateListener
    {

        public final void onAnimationUpdate(ValueAnimator animation)
        {
            int value = ((Integer)animation.getAnimatedValue()).intValue();
            titleParams.topMargin = titleTopMarginStart + (titleTopMarginDelta * value) / 100;
            // No start value is stored, so the margin runs from 0 at value 0 to iconTopMarginDelta
            // at value 100.
            iconParams.topMargin = (iconTopMarginDelta * value) / 100;
            // Example: going from 96 px toward 256 px (delta 160), at value 50 the ring is 96 + 80
            // = 176 px square.
            int iconSize = iconSizeStart + (iconSizeDelta * value) / 100;
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            // setTextSize with a single float takes sp: 20 at value 0, 20 + 50 * 22 / 100 = 31 at
            // value 50, and 42 at value 100.
            view.titleView.setTextSize((value * 22) / 100 + 20);
            viewParams.height = viewHeightStart + (viewHeightDelta * value) / 100;
            view.setLayoutParams(viewParams);
        }

        final LinearLayout.LayoutParams titleParams;
        final int titleTopMarginStart;
        final int titleTopMarginDelta;
        final LinearLayout.LayoutParams iconParams;
        final int iconTopMarginDelta;
        final int iconSizeStart;
        final int iconSizeDelta;
        final RecyclerView.LayoutParams viewParams;
        final int viewHeightStart;
        final int viewHeightDelta;
        final DiskAnalyseResultHeaderView view;

        ExpandStepListener(DiskAnalyseResultHeaderView headerView, LinearLayout.LayoutParams titleParams, int titleTopMarginStart, int titleTopMarginDelta, LinearLayout.LayoutParams iconParams, int iconTopMarginDelta, 
                int iconSizeStart, int iconSizeDelta, RecyclerView.LayoutParams viewParams, int viewHeightStart, int viewHeightDelta)
        {
            view = headerView;
            this.titleParams = titleParams;
            this.titleTopMarginStart = titleTopMarginStart;
            this.titleTopMarginDelta = titleTopMarginDelta;
            this.iconParams = iconParams;
            this.iconTopMarginDelta = iconTopMarginDelta;
            this.iconSizeStart = iconSizeStart;
            this.iconSizeDelta = iconSizeDelta;
            this.viewParams = viewParams;
            this.viewHeightStart = viewHeightStart;
            this.viewHeightDelta = viewHeightDelta;
        }
    }

    static final class CleanStageStarter extends AnimatorListenerAdapter
    {

        public final void onAnimationEnd(Animator animation)
        {
            super.onAnimationEnd(animation);
            // Skips building a second clean set while one is still running, so a repeated end does
            // not overlap two countdowns.
            if(view.cleanAnimatorSet == null || !view.cleanAnimatorSet.isRunning())
            {
                if(view.callback != null)
                    view.callback.onCleanStart();
                view.displayStateView.setText(R.string.disk_clean_up_title);
                view.cleanAnimatorSet = new AnimatorSet();
                Resources resources = view.getResources();
                // The colour runs back from color_ff980a to color_219ac0. With no target object,
                // ofObject acts as a plain value animator feeding ColorListener.
                ValueAnimator colorAnimator = ObjectAnimator.ofObject(new ArgbEvaluator(), new Object[] {
                    Integer.valueOf(resources.getColor(R.color.color_ff980a)), Integer.valueOf(resources.getColor(R.color.color_219ac0))
                });
                colorAnimator.addUpdateListener(new ColorListener(view));
                ValueAnimator sizeAnimator = ObjectAnimator.ofInt(new int[] {
                    0, 100
                });
                // Each step shows the remaining size, counting totalSize down to 0.
                sizeAnimator.addUpdateListener(new CleanCountdownListener(view));
                // 2000 ms for both children, the same time given to the progress bar below, so the
                // ring fills as the count reaches 0.
                view.cleanAnimatorSet.setDuration(2000L);
                view.cleanAnimatorSet.playTogether(new Animator[] {
                    colorAnimator, sizeAnimator
                });
                // The countdown has reached 0 when the set ends: cleaning is over, the finish follows.
                view.cleanAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animation)
                    {
                        if(view.callback != null)
                            view.callback.onCleanFinished();
                        // Runs at the end of this set, so startSecondaryAnimation reads the layout
                        // params as the primary stage left them.
                        view.startSecondaryAnimation();
                    }
                });
                view.cleanAnimatorSet.start();
                // The ring's first progress colour is set to white before it animates from 0 to
                // 101 over 2000 ms.
                view.progressBar.setFirstProgressColor(Color.WHITE);
                view.progressBar.animateProgress(0, 101, 2000L);
            }
        }

        final DiskAnalyseResultHeaderView view;

        CleanStageStarter(DiskAnalyseResultHeaderView headerView)
        {
            view = headerView;
        }
    }

    static final class CleanCountdownListener
        implements ValueAnimator.AnimatorUpdateListener
    {

        public final void onAnimationUpdate(ValueAnimator animation)
        {
            final int value = (Integer)animation.getAnimatedValue();
            // totalSize is a long, so the product is computed in long. With 1000 bytes and value
            // 25, 1000 - 250 = 750 is shown; value 100 shows 0.
            view.setDisplayDiskCleanSize(view.totalSize - (value * view.totalSize) / 100L);
        }

        final DiskAnalyseResultHeaderView view;

        CleanCountdownListener(DiskAnalyseResultHeaderView view)
        {
            this.view = view;
        }
    }

    /**
     * Like ExpandStepListener but without ring size or text size, and with a stored start value
     * for the ring's top margin.
     */
    static final class SettleStepListener
        implements ValueAnimator.AnimatorUpdateListener
    {

        public final void onAnimationUpdate(ValueAnimator animation)
        {
            int value = ((Integer)animation.getAnimatedValue()).intValue();
            titleParams.topMargin = titleTopMarginStart + (titleTopMarginDelta * value) / 100;
            // Example: from a 48 px margin to 320 px (delta 272), value 50 gives 48 + 136 = 184.
            iconParams.topMargin = iconTopMarginStart + (iconTopMarginDelta * value) / 100;
            viewParams.height = viewHeightStart + (viewHeightDelta * value) / 100;
            view.setLayoutParams(viewParams);
        }

        final LinearLayout.LayoutParams titleParams;
        final int titleTopMarginStart;
        final int titleTopMarginDelta;
        final LinearLayout.LayoutParams iconParams;
        final int iconTopMarginStart;
        final int iconTopMarginDelta;
        final RecyclerView.LayoutParams viewParams;
        final int viewHeightStart;
        final int viewHeightDelta;
        final DiskAnalyseResultHeaderView view;

        SettleStepListener(DiskAnalyseResultHeaderView headerView, LinearLayout.LayoutParams titleParams, int titleTopMarginStart, int titleTopMarginDelta, LinearLayout.LayoutParams iconParams, int iconTopMarginStart, 
                int iconTopMarginDelta, RecyclerView.LayoutParams viewParams, int viewHeightStart, int viewHeightDelta)
        {
            view = headerView;
            this.titleParams = titleParams;
            this.titleTopMarginStart = titleTopMarginStart;
            this.titleTopMarginDelta = titleTopMarginDelta;
            this.iconParams = iconParams;
            this.iconTopMarginStart = iconTopMarginStart;
            this.iconTopMarginDelta = iconTopMarginDelta;
            this.viewParams = viewParams;
            this.viewHeightStart = viewHeightStart;
            this.viewHeightDelta = viewHeightDelta;
        }
    }

    static final class FlipStarter extends AnimatorListenerAdapter
    {

        public final void onAnimationEnd(Animator animation)
        {
            super.onAnimationEnd(animation);
            // The center is read here, after layout, and passed to FlipEndListener so both halves share the pivot.
            int width = view.progressLayout.getWidth() / 2;
            // Half of the ring layout's size, used as the pivot of both flip halves.
            int height = view.progressLayout.getHeight() / 2;
            // The first half turns from 360 to 270 degrees over 600 ms; fillAfter holds that end
            // pose until the second half starts.
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(360F, 270F, width, height, 0.0F, false);
            rotate3dAnimation.setFillAfter(true);
            rotate3dAnimation.setDuration(600L);
            rotate3dAnimation.setAnimationListener(new FlipEndListener(view, width, height));
            view.progressLayout.startAnimation(rotate3dAnimation);
        }

        final DiskAnalyseResultHeaderView view;

        FlipStarter(DiskAnalyseResultHeaderView headerView)
        {
            view = headerView;
        }
    }

    static final class FlipEndListener
            implements Animation.AnimationListener
    {

        public final void onAnimationStart(Animation animation)
        {
        }

        public final void onAnimationEnd(Animation animation)
        {
            // The swap happens while the layout is edge-on, so it is not seen.
            view.titleView.setVisibility(View.GONE);
            // Title and progress bar go GONE and cleanOverView becomes visible.
            view.progressBar.setVisibility(View.GONE);
            view.cleanOverView.setVisibility(View.VISIBLE);
            // The second half turns from 90 to 0 with a decelerating interpolator; its end starts
            // the shrink.
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(90F, 0.0F, centerX, centerY, 0.0F, true);
            rotate3dAnimation.setDuration(600L);
            rotate3dAnimation.setFillAfter(true);
            rotate3dAnimation.setInterpolator(new DecelerateInterpolator());
            rotate3dAnimation.setAnimationListener(new Animation.AnimationListener() {

                public final void onAnimationStart(Animation animation)
                {
                }

                public final void onAnimationEnd(Animation animation)
                {
                    // The same guard as in the clean stage: a shrink that is already running is
                    // not started again.
                    if(view.iconAnimatorSet == null || !view.iconAnimatorSet.isRunning())
                    {
                        view.iconAnimatorSet = new AnimatorSet();
                        ValueAnimator animator = ObjectAnimator.ofInt(new int[] {
                            0, 100
                        });
                        // The shrink starts from the parent's current height, which the settle
                        // stage made the header's target, and ends at 144dp.
                        int viewHeightStart = ((ViewGroup)view.getParent()).getHeight();
                        int viewHeightDelta = ScreenUtils.dpToPx(view.getContext(), 144F) - viewHeightStart;
                        // 128dp is the size the expand stage left the ring at, and 160dp is the
                        // top margin the settle stage left, so the shrink starts without a jump.
                        // The ring ends at 64dp with a 24dp margin.
                        int iconSizeStart = ScreenUtils.dpToPx(view.getContext(), 128F);
                        int iconSizeDelta = ScreenUtils.dpToPx(view.getContext(), 64F) - iconSizeStart;
                        int iconTopMarginStart = ScreenUtils.dpToPx(view.getContext(), 160F);
                        int iconTopMarginDelta = ScreenUtils.dpToPx(view.getContext(), 24F) - iconTopMarginStart;
                        RecyclerView.LayoutParams viewParams = (RecyclerView.LayoutParams)view.getLayoutParams();
                        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)view.progressLayout.getLayoutParams();
                        animator.addUpdateListener(new ShrinkStepListener(view, viewParams, viewHeightStart, viewHeightDelta, iconParams,
                                iconTopMarginStart, iconTopMarginDelta, iconSizeStart, iconSizeDelta));
                        // The set's 600 ms duration applies to its single animator.
                        view.iconAnimatorSet.setDuration(600L);
                        view.iconAnimatorSet.playTogether(new Animator[] {
                            animator
                        });
                        view.iconAnimatorSet.start();
                    }
                }

                public final void onAnimationRepeat(Animation animation)
                {
                }
            });
            view.progressLayout.startAnimation(rotate3dAnimation);
        }

        public final void onAnimationRepeat(Animation animation)
        {
        }

        final int centerX;
        final int centerY;
        final DiskAnalyseResultHeaderView view;

        FlipEndListener(DiskAnalyseResultHeaderView headerView, int centerX, int centerY)
        {
            view = headerView;
            this.centerX = centerX;
            this.centerY = centerY;
        }
    }
}
