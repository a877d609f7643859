package common.disk.clean.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;

import com.ameliorate.fm.R;

/**
 * Starts the cleaning stage when the animation it listens to ends.
 */
public final class DiskAnalyseResultHeaderView$4 extends AnimatorListenerAdapter
{

  public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        // A clean set that is already running is left alone, so a repeated end event does not
        // restart it.
        if(view.cleanAnimatorSet == null || !view.cleanAnimatorSet.isRunning())
        {
            if(view.callback != null)
                view.callback.onCleanStart();
            view.displayStateView.setText(R.string.disk_clean_up_title);
            view.cleanAnimatorSet = new AnimatorSet();
            Resources resources = view.getResources();
            // ArgbEvaluator blends each color channel separately. Plain int interpolation would
            // pass through unrelated colors.
            ValueAnimator colorAnimator = ObjectAnimator.ofObject(new ArgbEvaluator(), new Object[] {
                Integer.valueOf(resources.getColor(R.color.color_ff980a)), Integer.valueOf(resources.getColor(R.color.color_219ac0))
            });
            colorAnimator.addUpdateListener(new DiskAnalyseResultHeaderView$5(view));
            ValueAnimator sizeAnimator = ObjectAnimator.ofInt(new int[] {
                0, 100
            });
            sizeAnimator.addUpdateListener(new DiskAnalyseResultHeaderView$6(view));
            // The set's duration applies to both children and matches the ring's 2000 ms, so
            // color, countdown and ring all finish together.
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
                    view.startSecondaryAnimation();
                }
            });
            view.cleanAnimatorSet.start();
            // -1 is 0xFFFFFFFF, opaque white.
            view.progressBar.setFirstProgressColor(-1);
            view.progressBar.animateProgress(0, 101, 2000L);
        }
    }

    final DiskAnalyseResultHeaderView view;

    public DiskAnalyseResultHeaderView$4(DiskAnalyseResultHeaderView headerView)
    {
        view = headerView;
    }
}
