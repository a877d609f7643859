/*
 * Delivers messages on the main looper to a receiver held only through a WeakReference, so a
 * queued message does not keep the receiver reachable. Once the receiver is collected or release
 * has cleared it, arriving messages are dropped. release first empties the queue and then clears
 * the reference, so nothing queued earlier reaches the receiver.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its receiver weakly, so a pending message keeps no dialog
 * alive; release drops the pending messages and the receiver.
 */
public final class WeakHandler extends Handler {
    private WeakReference<Receiver> receiver;

    public interface Receiver {
        void handleMessage(Message msg);
    }

    public WeakHandler(Receiver receiver) {
        super(Looper.getMainLooper());
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        // get() returns null after collection or clear(), and the message is then dropped.
        Receiver target = receiver.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }

    public void release() {
        removeCallbacksAndMessages(null);
        receiver.clear();
    }
}
