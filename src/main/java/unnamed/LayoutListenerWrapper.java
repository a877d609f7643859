/*
 * Makes an OnGlobalLayoutListener one-shot: on the first global layout pass it sees, the wrapper
 * removes itself from the view's tree observer, then forwards the event to the wrapped listener.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public final class LayoutListenerWrapper implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * The wrapper must be registered on this view's tree observer, since removal targets that
     * observer.
     */
    final View view;
    final android.view.ViewTreeObserver.OnGlobalLayoutListener listener;

    public LayoutListenerWrapper(View view, android.view.ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Detach this one-shot listener, then forward the event to the wrapped one.
        if (Build.VERSION.SDK_INT > 16)
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // A null wrapped listener is allowed; the wrapper then only detaches itself.
        if (listener != null)
            listener.onGlobalLayout();
    }
}
