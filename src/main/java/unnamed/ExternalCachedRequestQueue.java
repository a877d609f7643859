/*
 * Request queue variant whose cache, when a cachePath is given, lives in a hidden directory at the
 * external storage root named from that path.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Cache;

import java.io.File;

/**
 * 使用外置存储的缓存
 */
@SuppressLint("LongLogTag")
public final class ExternalCachedRequestQueue extends CachedRequestQueue {

    /**
     * `context`不能为null，否则抛空指针
     *
     * @param context      上下文
     * @param name         缓存名
     * @param maxCacheSize 缓存大小
     * @param cachePath    用于生成外置缓存目录名
     */
    public ExternalCachedRequestQueue(Context context, String name,
                                      int maxCacheSize, String cachePath) {
        // With an empty cachePath the superclass builds its own cache and createCache is never
        // called.
        super(context, name, maxCacheSize, cachePath);
    }

    /**
     * 外置存储可用且剩余空间足够时，在外置存储根目录下创建缓存目录<br>
     * 否则使用内置缓存目录，并把{@link #maxCacheSize}变为{@link #maxCacheSize}/2
     *
     * @return 新的Cache
     */
    @Override
    protected final Cache createCache(Context context, String cachePath) {
        // Runs inside the superclass constructor, reading the cacheName and maxCacheSize it set
        // just before.
        final Cache cache;
        File cacheDir = null;
        // 存在外置sd卡
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (hasExternalStorage || !isExternalStorageRemovable()) {
            // 外置sd卡可用
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                File dir = new File(rootDir.getPath());
                if (dir.exists()) {
                    // 检查剩余空间
                    long space = dir.getUsableSpace();
                    String externalImagesCacheRoot = null;
                    String state = Environment.getExternalStorageState();
                    // The root is taken only when storage is reported mounted; the earlier test
                    // also lets non-removable storage through.
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        externalImagesCacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                    if (!TextUtils.isEmpty(externalImagesCacheRoot)) {
                        // E.g. a root of /storage/emulated/0 and dir name X give
                        // /storage/emulated/0/.X/, the leading dot hiding the folder; if ensureDir
                        // fails the root is dropped.
                        externalImagesCacheRoot = new StringBuilder(externalImagesCacheRoot)
                                .append(File.separator).append(".").append(FileHelper.buildDirName(context, cachePath))
                                .append(File.separator)
                                .toString();
                        if (!FileHelper.ensureDir(externalImagesCacheRoot)) {
                            externalImagesCacheRoot = null;
                        }
                    }
                    // Usable space of the root must cover the full maxCacheSize.
                    if (space >= maxCacheSize && externalImagesCacheRoot != null) {
                        cacheDir = new File(externalImagesCacheRoot);
                    }
                }
            }
        }
        // The fallback halves the shared field and creates <internal cache>/<cacheName>, e.g. 30
        // MiB becomes 15 MiB.
        if (cacheDir == null) { // 无缓存目录，使用内置缓存
            maxCacheSize /= 2;// 减去50%
            cacheDir = new File(context.getCacheDir().getPath() + File.separator + cacheName);
            FileHelper.createDir(cacheDir);
        }
        cache = new SafeDiskCache(cacheDir, maxCacheSize);

        return cache;
    }
}
