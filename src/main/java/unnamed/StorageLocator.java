package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage a plugin install can use: the system partition, the app's internal storage and,
 * when mounted, the external storage, each with its total size and the space still usable on it
 * (usedSpace: what an install may use).
 */
public final class StorageLocator {

    public enum StorageType {
        SYSTEM, INTERNAL, EXTERNAL
    }

    public static final class StorageEntry {
        public final StorageType type;
        public final long totalSize;
        public final long usedSpace;

        StorageEntry(StorageType type, File dir) {
            this.type = type;
            this.totalSize = dir.getTotalSpace();
            this.usedSpace = dir.getUsableSpace();
        }
    }

    public static List<StorageEntry> locate(Context context) {
        List<StorageEntry> entries = new ArrayList<>();
        entries.add(new StorageEntry(StorageType.SYSTEM, Environment.getRootDirectory()));
        entries.add(new StorageEntry(StorageType.INTERNAL, context.getFilesDir()));
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            entries.add(new StorageEntry(StorageType.EXTERNAL, Environment.getExternalStorageDirectory()));
        }
        return entries;
    }
}
