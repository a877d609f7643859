/*
 * Shows an endlessly repeating two-frame color animation as the view's image. The
 * AnimationDrawable is public so its owner can start and stop it; the constructor only builds the
 * frames and sets them as the image.
 */
package com.belvoto.filemanager.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The deleting animation: a looping blink between two shades, started and stopped by the
 * deleting dialog.
 */
public class FileDelAnimView extends ImageView {
    public final AnimationDrawable deleteAnimation = new AnimationDrawable();

    public FileDelAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each frame lasts 300 ms, so one full blink cycle takes 600 ms.
        deleteAnimation.addFrame(new ColorDrawable(0xFFE53935), 300);
        deleteAnimation.addFrame(new ColorDrawable(0xFFFFCDD2), 300);
        deleteAnimation.setOneShot(false);
        setImageDrawable(deleteAnimation);
    }
}
