package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

public final class StorageUtils {

    /**
     * The folders of the mounted storage volumes; where they can't be read (before Android 11, or
     * without AppContextHolder.appContext), the primary external storage.
     */
    public static ArrayList<String> getStoragePaths() {
        ArrayList<String> paths = new ArrayList<>();
        Context context = AppContextHolder.appContext;
        if (context != null && Build.VERSION.SDK_INT >= 30) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : manager.getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && dir.isDirectory() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    paths.add(dir.getPath());
                }
            }
        }
        File primary = Environment.getExternalStorageDirectory();
        if (paths.isEmpty() && primary != null && primary.isDirectory()) {
            paths.add(primary.getPath());
        }
        return paths;
    }
}
