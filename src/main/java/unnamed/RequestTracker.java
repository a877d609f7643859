package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Notes a NativeAdapter request: records it in LoadRecordManager and logs it.
 */
public final class RequestTracker {

    public static void trackRequest(Context context, RequestParameter params, String sourceKey) {
        LoadRecordManager.getInstance().add(params.placementId, sourceKey + params.unitId);
        Log.i(EventLogger.TAG, "ad_request source=" + sourceKey + " unit=" + params.unitId);
    }
}
