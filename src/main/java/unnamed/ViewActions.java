/*
 * Looks up the object stored under the view's action tag and runs it on the calling thread when it
 * is a Runnable; any other tag value, or none, is ignored.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Runs the action a view carries under the tag R.id.view_action.
 */
public final class ViewActions {

    public static void perform(Context context, View view) {
        Object action = view.getTag(com.ameliorate.fm.R.id.view_action);
        if (action instanceof Runnable) {
            ((Runnable) action).run();
        }
    }
}
