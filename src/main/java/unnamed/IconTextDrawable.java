/*
 * Draws a text string, typically a glyph of the icon font, centered horizontally in its bounds.
 * Bounds changes and setBottomPadding recompute the text size and fetch a new paint from
 * IconPaintFactory only when the size differs. The stored alpha, color filter and color are
 * reapplied in draw because a new paint starts without them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * 字体图标绘制
 */
public final class IconTextDrawable extends Drawable {

    private CharSequence text;
    public int color;
    private int alpha = 0xFF;
    private TextPaint textPaint;
    private ColorFilter colorFilter;
    /**
     * Size of the current paint; 0 until the bounds first get a width.
     */
    private int lastTextSize;
    private int bottomPadding;
    public float shadowDx, shadowDy, shadowRadius;
    public int shadowColor = Color.TRANSPARENT;
    private int fixedTextSize = Integer.MIN_VALUE;

    public IconTextDrawable(CharSequence text, int color) {
        this.text = text;
        this.color = color;
    }

    public final void setBottomPadding(int value) {
        bottomPadding = value;
        updateTextSize(getBounds());
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateTextSize(bounds);
    }

    /**
     * Skipped for zero width; e.g. bounds 48x40 with bottomPadding 8 give size min(48,40)-8 = 32,
     * never below 1.
     */
    private void updateTextSize(Rect bounds) {
        if (bounds.width() > 0) {
            int textSize;
            if (fixedTextSize > 0) {
                textSize = fixedTextSize;
            } else {
                textSize = Math.max(
                        1,
                        Math.min(bounds.width(), bounds.height()) - bottomPadding);
            }
            // If the factory returns null, lastTextSize is still updated, so no new paint is
            // requested until the size changes and draw stays blank.
            if (lastTextSize != textSize) {
                textPaint = IconPaintFactory.getInstance().createPaint(textSize);
                applyShadow();
                lastTextSize = textSize;
            }
            invalidateSelf();
        }
    }

    /**
     * Skipped while the shadow color is transparent or the radius is not positive; since the
     * shadow fields are public, call this after changing them, as a new paint gets the shadow only
     * on a size change.
     */
    public final void applyShadow() {
        // forbid 0
        if (shadowColor == Color.TRANSPARENT || shadowRadius <= 0) return;
        if (textPaint != null) {
            textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (textPaint == null) return;
        Rect bounds = getBounds();
        textPaint.setColor(this.color);
        if (textPaint.getColorFilter() != colorFilter) {
            textPaint.setColorFilter(colorFilter);
        }
        if (textPaint.getAlpha() != alpha) {
            textPaint.setAlpha(alpha);
        }
        // The baseline sits half the bottom padding above the bottom, e.g. bottom 40 and padding 8
        // put it at 36.
        canvas.drawText(this.text, 0,
                this.text.length(),
                bounds.centerX(),
                bounds.bottom - bottomPadding / 2, textPaint);
    }

    @Override
    public final int getAlpha() {
        // Reports full opacity until a paint exists.
        return textPaint == null ? 0xFF : textPaint.getAlpha();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        if (textPaint != null) {
            textPaint.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        this.colorFilter = cf;
        if (textPaint != null) {
            textPaint.setColorFilter(cf);
        }
        invalidateSelf();
    }

    @Override
    public final void clearColorFilter() {
        colorFilter = null;
        if (textPaint != null) {
            textPaint.setColorFilter(null);
        }
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
