/*
 * Draws a centred line of text over the list whenever it has no adapter or an empty one; emptyType
 * picks which string.
 */
package com.belvoto.transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ameliorate.fm.R;

/**
 * A ListView that, while it has no rows, says why: loading (type 0) or empty (type 1).
 */
public class EmptyListView extends ListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int emptyType = 1;

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 sp, so the text follows the user's font scale.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF757575);
        // A ListView skips its own onDraw by default; without this the text would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setEmptyType(int type) {
        emptyType = type;
        invalidate();
    }

    private String getEmptyText() {
        // Only 0 picks the loading string; every other value shows the empty one.
        return getContext().getString(emptyType == 0 ? R.string.list_loading : R.string.list_empty);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getAdapter() == null || getAdapter().isEmpty()) {
            canvas.drawText(getEmptyText(), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
