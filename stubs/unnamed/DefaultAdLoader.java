package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a MobPower SDK ad source, an ad service that can't be had here. It serves what a
 * caller put in RESPONSES for its unit: a List of bju (ads), a NativeError, or SILENCE (no answer
 * at all); with nothing there it answers no fill (error 1). The answer comes on the main thread.
 */
public class DefaultAdLoader {
    public static final Object SILENCE = new Object();
    public static final Map<String, Object> RESPONSES = new ConcurrentHashMap<>();

    private final NativeAdManager manager;
    public NativeAdListener callback;
    public final List<Integer> requests = new ArrayList<>();

    DefaultAdLoader(NativeAdManager manager) {
        this.manager = manager;
    }

    public void load(int count) {
        requests.add(count);
        callback = manager.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void answer() {
        if (callback == null || requests.isEmpty()) {
            return;
        }
        requests.remove(0);
        Object response = RESPONSES.get(manager.unitId);
        if (response == SILENCE) {
            return;
        }
        manager.loading = false;
        if (response instanceof List) {
            List<bju> ads = new ArrayList<>(manager.pendingAds);
            ads.addAll((List<bju>) response);
            callback.onAdLoaded(ads);
        } else {
            NativeError error = response instanceof NativeError ? (NativeError) response : new NativeError();
            if (error.code == 0) {
                error.code = 1;
            }
            callback.onAdError(error);
        }
    }

    public void registerView(bju ad, View container, List<View> views) {
        manager.registerView(ad, container, views);
    }

    public void destroy() {
        callback = null;
        requests.clear();
    }
}
