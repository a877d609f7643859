/*
 * Source of a Volley RequestQueue; CachedRequestQueue returns null when it has no cache.
 */
package unnamed;

import com.android.volley.RequestQueue;

public interface RequestQueueProvider {
    RequestQueue getRequestQueue();
}
