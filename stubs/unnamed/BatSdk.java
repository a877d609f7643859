package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bat ad SDK, an ad service that can't be had here. A load is answered on the
 * main thread from RESPONSES for its placement: a BatAd, an Integer error code, or SILENCE (no
 * answer); with nothing there, error 1 (no fill).
 */
public final class BatSdk {
    public static final Object SILENCE = new Object();
    public static final Map<String, Object> RESPONSES = new ConcurrentHashMap<>();

    public interface Callback {
        void onLoaded(BatAd ad);

        void onError(int code);
    }

    public static void load(Context context, final String placementId, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object response = RESPONSES.get(placementId);
                if (response instanceof BatAd) {
                    callback.onLoaded((BatAd) response);
                } else if (response != SILENCE) {
                    callback.onError(response instanceof Integer ? (Integer) response : 1);
                }
            }
        });
    }
}
