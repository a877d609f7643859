package common.disk.clean.ui;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

/**
 * One frame that moves the title margin, icon margin and header height together. The icon size
 * does not change here.
 */
public final class DiskAnalyseResultHeaderView$8
  implements ValueAnimator.AnimatorUpdateListener
{

  public final void onAnimationUpdate(ValueAnimator animation)
    {
        int value = ((Integer)animation.getAnimatedValue()).intValue();
        titleParams.topMargin = titleTopMarginStart + (titleTopMarginDelta * value) / 100;
        iconParams.topMargin = iconTopMarginStart + (iconTopMarginDelta * value) / 100;
        // Linear from start at 0 to start plus delta at 100. A start of 300 with a delta of -100
        // gives 250 at 50.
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

    public DiskAnalyseResultHeaderView$8(DiskAnalyseResultHeaderView headerView, LinearLayout.LayoutParams titleParams, int titleTopMarginStart, int titleTopMarginDelta, LinearLayout.LayoutParams iconParams, int iconTopMarginStart, 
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
