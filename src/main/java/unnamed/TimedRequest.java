/*
 * Volley request base carrying the added, start and elapsed times that TimedRequestQueue and
 * TimingNetwork fill in.
 */
package unnamed;

import com.android.volley.Request;

/**
 * 本项目中`{@link Request}`的实现<br />
 */
public abstract class TimedRequest<T> extends Request<T> {
    long startTime;
    long elapsedTime;
    long addedTime;

    @SuppressWarnings("unused")
    protected TimedRequest() {
        super(null, null);
    }
}
