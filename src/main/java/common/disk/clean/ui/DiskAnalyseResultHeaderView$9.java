package common.disk.clean.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import unnamed.Rotate3dAnimation;

public final class DiskAnalyseResultHeaderView$9 extends AnimatorListenerAdapter
{

  /**
   * First half of the flip. When the previous set ends, the progress layout turns from 360 to 270
   * degrees about its own center.
   */
  public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        // The center is read here, after layout, and passed to $10 so both halves share the pivot.
        int width = view.progressLayout.getWidth() / 2;
        int height = view.progressLayout.getHeight() / 2;
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(360F, 270F, width, height, 0.0F, false);
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setDuration(600L);
        rotate3dAnimation.setAnimationListener(new DiskAnalyseResultHeaderView$10(view, width, height));
        view.progressLayout.startAnimation(rotate3dAnimation);
    }

    final DiskAnalyseResultHeaderView view;

    public DiskAnalyseResultHeaderView$9(DiskAnalyseResultHeaderView headerView)
    {
        view = headerView;
    }
}
