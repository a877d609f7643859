package common.disk.clean.ui;

import android.animation.ValueAnimator;

final class DiskAnalyseResultHeaderView$5
  implements ValueAnimator.AnimatorUpdateListener
{

 /**
  * Mirrors the color change to the background and, when a callback is set, to the host.
  */
 public final void onAnimationUpdate(ValueAnimator animation)
    {
        int Value = ((Integer)animation.getAnimatedValue()).intValue();
        view.setBackgroundColor(Value);
        if(view.callback != null)
            view.callback.onColorChanged(Value);
    }

   final DiskAnalyseResultHeaderView view;

    DiskAnalyseResultHeaderView$5(DiskAnalyseResultHeaderView view)
    {
        this.view = view;
    }
}
