/*
 * Builds its children in code: a square back button sized by title_bar_height, a title that takes
 * the remaining width, and a FrameLayout slot on the right. The title text is copied from the host
 * Activity's title once, at construction, so later title changes don't show.
 */
package com.filemanager.common.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ameliorate.fm.R;

/**
 * A screen's title bar: back (ivBack, which finishes the screen unless the screen sets its own
 * listener), the screen's title, and room for one action on the right.
 */
public class TitleBar extends LinearLayout {
    public final ImageView ivBack;
    private final FrameLayout rightAction;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF1E88E5);
        int height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        ivBack = new ImageView(context);
        // The id lets a screen find the button and replace this listener.
        ivBack.setId(R.id.ivBack);
        ivBack.setImageResource(R.drawable.icon_back);
        ivBack.setScaleType(ImageView.ScaleType.CENTER);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that is not itself an Activity, such as a wrapper, makes the click do
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(ivBack, new LayoutParams(height, height));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        if (context instanceof Activity) {
            title.setText(((Activity) context).getTitle());
        }
        // Width 0 with weight 1 stretches the title between the back button and the slot.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightAction = new FrameLayout(context);
        addView(rightAction, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
    }

    public void setRightActionView(View view) {
        // Clearing first keeps at most one action view; a view that still has another parent makes
        // addView throw.
        rightAction.removeAllViews();
        rightAction.addView(view);
    }
}
