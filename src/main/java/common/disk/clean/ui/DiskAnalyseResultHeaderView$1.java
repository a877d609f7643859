package common.disk.clean.ui;

import android.animation.ValueAnimator;

public final class DiskAnalyseResultHeaderView$1
  implements ValueAnimator.AnimatorUpdateListener
{

 /**
  * On each frame the ARGB value becomes the background and is passed on, so the host can match its
  * own colors.
  */
 public final void onAnimationUpdate(ValueAnimator animation)
    {
        int Value = ((Integer)animation.getAnimatedValue()).intValue();
        view.setBackgroundColor(Value);
        if(view.callback != null)
            view.callback.onColorChanged(Value);
    }

   final DiskAnalyseResultHeaderView view;

    public DiskAnalyseResultHeaderView$1(DiskAnalyseResultHeaderView view)
    {
        this.view = view;
    }
}
