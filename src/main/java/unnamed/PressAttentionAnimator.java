/*
 * Drives a press feedback effect on a PressAttentionTarget. A press sets the target's attention to
 * 0.9 and prepares, without starting, a 100 ms decelerating animation through 1.1 back to 1.0; the
 * release starts it. One animator and one weakly held target are kept at a time, and a new press
 * first resets the old target to 1.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;

public final class PressAttentionAnimator implements PressAttentionListener {
    private final static TimeInterpolator interpolator = new DecelerateInterpolator();
    private final int duration = 100;
    private ValueAnimator animator;
    /**
     * Weak so a pending animation does not keep the target alive.
     */
    private WeakReference<PressAttentionTarget> targetRef;
    private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animator = null;
        }
    };

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
        PressAttentionTarget target = targetRef == null ? null : targetRef.get();
        if (target != null) target.setPressAttention(1f);
        animator = null;
    }

    @Override
    public final void onPressReset(PressAttentionTarget target) {
        cancelAnimator();
        target.setPressAttention(1f);
    }

    @Override
    public final void onPressStateChanged(final PressAttentionTarget target) {
        if (target.isPressed()) {
            cancelAnimator();

            target.setPressAttention(0.9f);

            targetRef = new WeakReference<>(target);

            // ObjectAnimator calls setPressAttention on the target by the property name.
            animator = ObjectAnimator.ofFloat(target, "pressAttention", 0.9f, 1.1f, 1.0f);

            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addListener(animatorListener);
        } else {
            if (target.getPressAttention() != 1f) {
                // Starts only a prepared, idle animator; the end listener clears it, so a second
                // release does nothing.
                if (animator != null && !animator.isRunning()) {
                    animator.start();
                }
            }
        }
    }
}
