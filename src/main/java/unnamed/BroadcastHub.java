/*
 * Registers and unregisters receivers on the application context, adding the not-exported flag
 * from API 33, where registerReceiver accepts it. Each get call builds a new hub that holds only
 * that context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the app's own receivers on the application context, not exported to other apps.
 */
public final class BroadcastHub {
    private final Context context;

    private BroadcastHub(Context context) {
        // The caller's context is widened to the application context, so a registration outlives
        // the screen that made it and must be undone with unregister.
        this.context = context.getApplicationContext();
    }

    public static BroadcastHub get(Context context) {
        return new BroadcastHub(context);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
