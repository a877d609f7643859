/*
 * Stacks two ImageViews that share one size, the end image added last and so drawn on top, each
 * showing a horizontally clipped copy of a drawable. Image levels on the ClipDrawable scale of 0
 * to 10000 decide how much of each copy shows; resetClipLevels sets them, and callers supply the
 * drawables through the two setters.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public final class ClipImageLayout extends RelativeLayout {
    private int width = 0;
    private int height = 0;
    public ImageView startImage, endImage;

    public ClipImageLayout(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        // A width or height of 0 means wrap_content for both images.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                this.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : this.width,
                this.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : this.height);

        // add start image
        startImage = new ImageView(getContext());
        startImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(startImage, params);

        // add end image
        endImage = new ImageView(getContext());
        endImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(endImage, params);

        // 初始化裁剪级别
        resetClipLevels();
    }

    /**
     * ImageView keeps the level and applies it to drawables set later, so this holds even before
     * the setters run.
     */
    public final void resetClipLevels() {
        startImage.setImageLevel(0);// 完全裁剪
        endImage.setImageLevel(10000);// 完全不裁剪
    }

    /**
     * Wraps a new copy from the drawable's constant state, so the original's level is untouched; a
     * drawable without a constant state is ignored and the image stays as it was.
     */
    public final void setStartDrawable(Drawable drawable) {
        if (drawable.getConstantState() != null) {
            Drawable clipDrawable = new ClipDrawable(
                    drawable.getConstantState().newDrawable(),
                    Gravity.START, ClipDrawable.HORIZONTAL);
            startImage.setImageDrawable(clipDrawable);
        }
    }

    public final void setEndDrawable(Drawable drawable) {
        if (drawable.getConstantState() != null) {
            Drawable clipDrawable = new ClipDrawable(
                    drawable.getConstantState().newDrawable(),
                    Gravity.END, ClipDrawable.HORIZONTAL);
            endImage.setImageDrawable(clipDrawable);
        }
    }
}
