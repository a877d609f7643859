/*
 * Builds and starts a Volley request queue whose disk cache and network record request timings.
 * With no cachePath it picks the cache directory itself: under the external disk cache dir when
 * storage is mounted or not removable and the external root has room for the whole cache, else
 * under internal cache storage at half the size. With a cachePath it leaves the cache to
 * createCache, which subclasses override.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class CachedRequestQueue implements RequestQueueProvider {
    /**
     * 无条件通过
     */
    private static final RequestQueue.RequestFilter ACCEPT_ALL = new RequestQueue.RequestFilter() {
        @Override
        public final boolean apply(Request<?> request) {
            return true;
        }
    };
    private final DiskBasedCache diskCache;
    private final RequestQueue requestQueue;
    // 缓存名称
    protected final String cacheName;
    // 缓存大小
    protected int maxCacheSize;
    public boolean enabled;

    public CachedRequestQueue(Context context,// 上下文
                              String name, // 缓存名
                              int maxCacheSize, // 缓存大小
                              String cachePath) {// 设置了cachePath之后会由createCache提供cache
        // An empty name falls back to "uma.default"; any negative size becomes 30 MiB (31,457,280
        // bytes), while 0 is kept.
        this.cacheName = TextUtils.isEmpty(name) ? "uma.default" : name;
        this.maxCacheSize = maxCacheSize < 0 ? (30 * 1024 * 1024) : maxCacheSize;
        RequestQueue requestQueue1;
        if (TextUtils.isEmpty(cachePath)) {
            File cacheDir = null;
            String cacheName1 = cacheName;
            // 获取缓存目录
            // 如果存在外置sd卡
            boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (hasExternalStorage || !isExternalStorageRemovable()) {
                // sd卡可用
                File rootDir = Environment.getExternalStorageDirectory();
                if (rootDir != null) {
                    File dir = new File(rootDir.getPath());
                    if (dir.exists()) {
                        // 检查剩余空间是否足够用
                        long space = dir.getUsableSpace();
                        File diskCacheDir;
                        // The free space of the whole external root must cover maxCacheSize, e.g.
                        // 30 MiB needs at least 31,457,280 usable bytes.
                        if ((diskCacheDir = CacheDirs.getDiskCacheDir(context)) != null
                                && space >= this.maxCacheSize) {
                            cacheDir = new File(diskCacheDir.getPath() + File.separator + cacheName1);
                        }
                    }
                }
            }
            // The internal fallback halves the field itself, so a 30 MiB request becomes a 15 MiB
            // cache and later reads of maxCacheSize see the halved value.
            if (cacheDir == null) {
                // 使用内部缓存
                this.maxCacheSize /= 2;// 缩小为50%
                cacheDir = new File(context.getCacheDir().getPath() + File.separator + cacheName1);
            }
            final Cache cache = new SafeDiskCache(cacheDir, this.maxCacheSize);
            final Network network = new TimingNetwork(new HurlStack());

            requestQueue1 = new TimedRequestQueue(cache, network);
        } else {
            // Called from this constructor, so an override runs before any subclass fields are
            // initialized; it can rely only on cacheName and maxCacheSize, which are set above.
            final Cache cache = createCache(context, cachePath);
            final Network network = new TimingNetwork(new HurlStack());
            requestQueue1 = new TimedRequestQueue(cache, network);
        }

        requestQueue1.start();
        requestQueue = requestQueue1;
        // The cast needs a DiskBasedCache such as SafeDiskCache; a null cache leaves diskCache
        // null.
        diskCache = (DiskBasedCache) requestQueue.getCache();
    }

    /**
     * Reports false when the platform call throws.
     */
    public static boolean isExternalStorageRemovable() {
        boolean removable = false;
        try {
            removable = Environment.isExternalStorageRemovable();
        } catch (Exception ignored) {
        }

        return removable;
    }

    @Override
    public final RequestQueue getRequestQueue() {
        // Returns null whenever the cache is missing, e.g. with the base createCache, which
        // returns null.
        if (requestQueue == null || diskCache == null) {
            return null;
        }
        return requestQueue;
    }

    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    protected Cache createCache(Context context, String cachePath) {
        return null;
    }
}
