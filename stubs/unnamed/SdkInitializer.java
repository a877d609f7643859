package unnamed;

import android.content.Context;

/**
 * Stand-in for the MobPower SDK's start-up; it takes any app id and key.
 */
public final class SdkInitializer {

    public static void init(Context context, String appId, String apiKey) {
        SdkLog.info(NativeAdManager.TAG, "init app " + appId);
        SdkState.initialized = true;
    }
}
