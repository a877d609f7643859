/*
 * A RelativeSizeSpan fixed at factor 0.5, so the text it spans draws at half size.
 */
package unnamed;

import android.text.style.RelativeSizeSpan;

/**
 * Draws the unit of a size at half the text size.
 */
public final class UnitSizeSpan extends RelativeSizeSpan {
    public UnitSizeSpan() {
        super(0.5f);
    }
}
