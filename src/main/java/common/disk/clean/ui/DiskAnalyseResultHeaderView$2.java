package common.disk.clean.ui;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

/**
 * One frame of the shrink after the flip. Each size moves linearly from start to start plus delta
 * as value goes from 0 to 100.
 */
final class DiskAnalyseResultHeaderView$2
  implements ValueAnimator.AnimatorUpdateListener
{

 public final void onAnimationUpdate(ValueAnimator animation)
    {
        int value = ((Integer)animation.getAnimatedValue()).intValue();
        // Multiplying before dividing keeps precision: a delta of -200 at 37 gives -74, not -72.
        viewParams.height = viewHeightStart + (viewHeightDelta * value) / 100;
        iconParams.topMargin = iconTopMarginStart + (iconTopMarginDelta * value) / 100;
        int i = iconSizeStart + (value * iconSizeDelta) / 100;
        iconParams.width = i;
        iconParams.height = i;
        // iconParams was changed in place. The one setLayoutParams on the header requests a layout
        // pass that applies both changes.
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

    DiskAnalyseResultHeaderView$2(DiskAnalyseResultHeaderView headerView, RecyclerView.LayoutParams viewParams, int viewHeightStart, int viewHeightDelta, LinearLayout.LayoutParams iconParams, int iconTopMarginStart, 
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
