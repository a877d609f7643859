package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context receivers get; plugin receivers, loaded by the framework, go through the
 * application's context as the host's do.
 */
public final class ReceiverRestrictedContext extends ContextWrapper {
    public ReceiverRestrictedContext(Context base) {
        super(base);
    }
}
