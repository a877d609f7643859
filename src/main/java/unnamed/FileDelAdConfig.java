/*
 * Keeps one process-wide instance loaded from file_del_ad.prop. It is created lazily with
 * double-checked locking on a volatile field, so other threads see it fully built.
 */
package unnamed;

import android.content.Context;

/**
 * The deleting dialog's settings from file_del_ad.prop; each can be overridden by the remote
 * settings, with the file's value as the default.
 */
public final class FileDelAdConfig extends PropertyProvider {
    private static volatile FileDelAdConfig instance;
    public final Context context;
    public final AbTester remoteValues = new AbTester();

    private FileDelAdConfig(Context context) {
        super(context, "file_del_ad.prop");
        this.context = context;
    }

    public static FileDelAdConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDelAdConfig.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton holds no caller's
                    // screen. Contexts passed on later calls are ignored.
                    instance = new FileDelAdConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
