package common.disk.clean.ui;

import android.animation.ValueAnimator;

public final class DiskAnalyseResultHeaderView$7
  implements ValueAnimator.AnimatorUpdateListener
{

 /**
  * Applies each interpolated color to the background and forwards it when a callback is present.
  */
 public final void onAnimationUpdate(ValueAnimator animation)
    {
        int Value = ((Integer)animation.getAnimatedValue()).intValue();
        view.setBackgroundColor(Value);
        if(view.callback != null)
            view.callback.onColorChanged(Value);
    }

   final DiskAnalyseResultHeaderView view;

    public DiskAnalyseResultHeaderView$7(DiskAnalyseResultHeaderView view)
    {
        this.view = view;
    }
}
