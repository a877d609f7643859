/*
 * Registers itself as its own click listener and passes each click to the hosting context when
 * that context implements OnGuideClickListener; otherwise the click is dropped. Setting another
 * OnClickListener replaces this forwarding.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A guide line on a screen; a click on it goes to the screen that hosts it, when that screen
 * listens.
 */
public class NewGuideView extends TextView implements View.OnClickListener {

    public interface OnGuideClickListener {
        void onGuideClick();
    }

    public NewGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (getContext() instanceof OnGuideClickListener) {
            ((OnGuideClickListener) getContext()).onGuideClick();
        }
    }
}
