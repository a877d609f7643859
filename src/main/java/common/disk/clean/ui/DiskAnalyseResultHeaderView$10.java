package common.disk.clean.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import unnamed.Rotate3dAnimation;
import unnamed.ScreenUtils;

/**
 * Second half of the flip. Once the progress layout is edge-on, its content is swapped and it
 * turns back.
 */
final class DiskAnalyseResultHeaderView$10
        implements Animation.AnimationListener
{

    public final void onAnimationStart(Animation animation)
    {
    }

    public final void onAnimationEnd(Animation animation)
    {
        // 8 is GONE and 0 is VISIBLE. The swap happens while the layout is edge-on, so it is not
        // seen.
        view.titleView.setVisibility(8);
        view.progressBar.setVisibility(8);
        view.cleanOverView.setVisibility(0);
        // This turns from 90 back to 0 around the same pivot as the first half, so the motion
        // continues without a jump.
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
                DiskAnalyseResultHeaderView headerView = view;
                // Skips the shrink if one is already running, so it never starts twice.
                if(headerView.iconAnimatorSet == null || !headerView.iconAnimatorSet.isRunning())
                {
                    headerView.iconAnimatorSet = new AnimatorSet();
                    ValueAnimator animator = ObjectAnimator.ofInt(new int[] {
                        0, 100
                    });
                    // The start height is the parent's height when the flip ends, shrinking toward
                    // 144dp.
                    int viewHeightStart = ((ViewGroup)headerView.getParent()).getHeight();
                    int viewHeightDelta = ScreenUtils.dpToPx(headerView.getContext(), 144F) - viewHeightStart;
                    int iconSizeStart = ScreenUtils.dpToPx(headerView.getContext(), 128F);
                    // The icon goes from 128dp to 64dp. The delta is negative: at density 2 it is
                    // 128 - 256 = -128 px.
                    int iconSizeDelta = ScreenUtils.dpToPx(headerView.getContext(), 64F) - iconSizeStart;
                    int iconTopMarginStart = ScreenUtils.dpToPx(headerView.getContext(), 160F);
                    int iconTopMarginDelta = ScreenUtils.dpToPx(headerView.getContext(), 24F) - iconTopMarginStart;
                    // The casts require the header to sit in a RecyclerView and progressLayout to
                    // be inside a LinearLayout.
                    RecyclerView.LayoutParams viewParams = (RecyclerView.LayoutParams)headerView.getLayoutParams();
                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)headerView.progressLayout.getLayoutParams();
                    animator.addUpdateListener(new DiskAnalyseResultHeaderView$2(headerView, viewParams, viewHeightStart, viewHeightDelta, iconParams,
                            iconTopMarginStart, iconTopMarginDelta, iconSizeStart, iconSizeDelta));
                    headerView.iconAnimatorSet.setDuration(600L);
                    headerView.iconAnimatorSet.playTogether(new Animator[] {
                        animator
                    });
                    headerView.iconAnimatorSet.start();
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

    DiskAnalyseResultHeaderView$10(DiskAnalyseResultHeaderView headerView, int centerX, int centerY)
    {
        view = headerView;
        this.centerX = centerX;
        this.centerY = centerY;
    }
}
