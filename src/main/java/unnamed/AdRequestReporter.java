/*
 * Records the request first, then logs it. The slot is the tag joined to the placement: tag ao
 * with placement p1 gives aop1.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Notes an ad request: records it in LoadRecordManager (released through AdRequestRegistry) and logs it.
 */
public final class AdRequestReporter {

    public static void reportRequest(Context context, RequestParameters params, String sourceTag) {
        LoadRecordManager.getInstance().add(params.requestKey, sourceTag + params.placementId);
        Log.i(StatsReporter.TAG, "ad_request source=" + sourceTag + " placement=" + params.placementId
                + " count=" + params.adCount);
    }
}
