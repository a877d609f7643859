package common.disk.clean.ui;

import android.animation.ValueAnimator;

final class DiskAnalyseResultHeaderView$6
  implements ValueAnimator.AnimatorUpdateListener
{

 public final void onAnimationUpdate(ValueAnimator animation)
    {
        final int primaryHLValue = (Integer)animation.getAnimatedValue();
        // Counts totalSize down to zero. At value 25, 1000 bytes shows 750. The math is done in
        // long.
        view.setDisplayDiskCleanSize(view.totalSize - (primaryHLValue * view.totalSize) / 100L);
    }

   final DiskAnalyseResultHeaderView view;

    DiskAnalyseResultHeaderView$6(DiskAnalyseResultHeaderView view)
    {
        this.view = view;
    }
}
