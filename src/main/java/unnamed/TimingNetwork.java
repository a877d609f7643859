package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageRequest;

public final class TimingNetwork extends BasicNetwork {
    public TimingNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public final NetworkResponse performRequest(Request<?> request) throws VolleyError {
        TimedRequest<?> timedRequest = null;
        if (request instanceof TimedRequest) {
            timedRequest = (TimedRequest<?>) request;
        }
        // The time is taken before the fetch; if performRequest throws a VolleyError, elapsedTime
        // is left unset.
        if (timedRequest != null) {
            timedRequest.startTime = System.currentTimeMillis();
        }
        NetworkResponse response;
        if (request instanceof ImageRequest) {
            ImageRequest imageRequest = (ImageRequest) request;
            // Such URLs get a response with null data instead of an HTTP fetch.
            if (imageRequest.getUrl().startsWith("Package://")) {
                response = new NetworkResponse(null);
            } else {
                response = super.performRequest(imageRequest);
            }
        } else {
            response = super.performRequest(request);
        }
        // E.g. started at 1,000 and finished at 1,250 gives 250 ms.
        if (timedRequest != null) {
            timedRequest.elapsedTime = System.currentTimeMillis() - timedRequest.startTime;
        }

        return response;
    }
}
