package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * The press effect of a button: PressAttentionAnimator shrinks the touched view while pressed and
 * bounces it back on release. Returns false, so the view still gets its click.
 */
public final class PressTouchListener implements View.OnTouchListener {
    private final PressAttentionAnimator animator = new PressAttentionAnimator();

    /** A touched view as the animator sees it: its pressed state and its scale. */
    public static final class ViewTarget implements PressAttentionTarget {
        private final View view;
        boolean pressed;

        ViewTarget(View view) {
            this.view = view;
        }

        @Override
        public boolean isPressed() {
            return pressed;
        }

        @Override
        public float getPressAttention() {
            return view.getScaleX();
        }

        @Override
        public void setPressAttention(float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewTarget target = (ViewTarget) view.getTag(com.ameliorate.fm.R.id.press_target);
        if (target == null) {
            target = new ViewTarget(view);
            view.setTag(com.ameliorate.fm.R.id.press_target, target);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.pressed = true;
                animator.onPressStateChanged(target);
                break;
            case MotionEvent.ACTION_UP:
                target.pressed = false;
                animator.onPressStateChanged(target);
                break;
            case MotionEvent.ACTION_CANCEL:
                target.pressed = false;
                animator.onPressReset(target);
                break;
        }
        return false;
    }
}
