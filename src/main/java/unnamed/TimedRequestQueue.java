/*
 * Volley queue that stamps each TimedRequest with the time it was added; the cancelAll overrides
 * only delegate.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 记录请求加入时间的请求队列
 */
public final class TimedRequestQueue extends RequestQueue {
    public TimedRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    @Override
    public final <T> Request<T> add(Request<T> request) {
        // Stamped before super.add so the time is set before any dispatcher can see the request.
        if (request instanceof TimedRequest) {
            ((TimedRequest<?>) request).addedTime = System.currentTimeMillis();
        }
        Request<T> result = super.add(request);

        return result;
    }

    @Override
    public final void cancelAll(Object tag) {
        super.cancelAll(tag);
    }

    @Override
    public final void cancelAll(RequestFilter filter) {
        super.cancelAll(filter);
    }
}
