package common.disk.clean.ui;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

/**
 * One frame of the expand step. Value runs from 0 to 100, with linear steps for the title margin,
 * icon and header height.
 */
public final class DiskAnalyseResultHeaderView$3
  implements ValueAnimator.AnimatorUpdateListener
{

 public final void onAnimationUpdate(ValueAnimator animation)
    {
        int value = ((Integer)animation.getAnimatedValue()).intValue();
        titleParams.topMargin = titleTopMarginStart + (titleTopMarginDelta * value) / 100;
        // The icon's top margin starts at 0, so only the delta is applied.
        iconParams.topMargin = (iconTopMarginDelta * value) / 100;
        int i = iconSizeStart + (iconSizeDelta * value) / 100;
        iconParams.width = i;
        iconParams.height = i;
        // The single-argument setTextSize uses sp, so the size runs from 20 to 42. Value 50 gives
        // 31.
        view.titleView.setTextSize((value * 22) / 100 + 20);
        viewParams.height = viewHeightStart + (viewHeightDelta * value) / 100;
        // The header is updated last, so one layout pass picks up every change made above.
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

    public DiskAnalyseResultHeaderView$3(DiskAnalyseResultHeaderView headerView, LinearLayout.LayoutParams titleParams, int titleTopMarginStart, int titleTopMarginDelta, LinearLayout.LayoutParams iconParams, int iconTopMarginDelta, 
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
