/*
 * Shared factory of centered, anti-aliased TextPaints using an icon font loaded once from the app
 * assets.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class IconPaintFactory {

    private static IconPaintFactory instance = null;
    private Typeface typeface;

    public static IconPaintFactory getInstance() {
        if (instance == null) {
            synchronized (IconPaintFactory.class) {
                if (instance == null) {
                    instance = new IconPaintFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a size of 0 or less, or when the font cannot be loaded.
     */
    public final synchronized TextPaint createPaint(int size) {
        if (size <= 0) {
            return null;
        }
        return buildPaint(size);
    }

    private synchronized TextPaint buildPaint(int size) {
        // Needs AppContextHolder.appContext set beforehand; a failed load returns null and leaves
        // typeface null, so the next call tries again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(AppContextHolder.appContext.getAssets(), "iconic.ttf");
            } catch (Exception ignored) {
                // 字体忽略
                return null;
            }
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Red is only a starting color; IconTextDrawable sets its own color on every draw.
        textPaint.setColor(Color.parseColor("#FF0000"));
        textPaint.setTypeface(typeface);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setUnderlineText(false);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(size);
        return textPaint;
    }
}
