/*
 * Abstract drawable that derives boundsRect from its bounds on each change and sets boundsChanged.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class GravityDrawable extends Drawable {
    protected int gravity = 0;
    protected boolean boundsChanged;
    public int verticalOffset;
    private int padding;
    public RectF boundsRect = new RectF();

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
        // Gravity -2 moves the top up by verticalOffset, -1 moves the bottom down by it, and any
        // other value insets all sides by padding; e.g. bounds (0,0,100,50) with offset 10 and
        // gravity -2 give (0,-10,100,50).
        switch (gravity) {
            // -2：向上扩展，-1：向下扩展
            case -2:
                boundsRect.set(bounds.left, bounds.top - verticalOffset, bounds.right, bounds.bottom);
                break;
            case -1:
                boundsRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom + verticalOffset);
                break;
            default:
                boundsRect.set(bounds.left + padding, bounds.top + padding, bounds.right - padding,
                        bounds.bottom - padding);
        }
    }
}
