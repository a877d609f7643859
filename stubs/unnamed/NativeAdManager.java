package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the MobPower SDK's ad manager of one unit: its cache, its two ad sources (tried
 * in sourceOrder) and the click tracking of registered views.
 */
public class NativeAdManager {
    public static final String TAG = "MobPowerSdk";
    final String unitId;
    public NativeAdListener listener;
    public final AdCacheStore adCache = new AdCacheStore();
    public int adCount = 1;
    public boolean loading;
    public int sourceIndex;
    public final List<bju> pendingAds = new ArrayList<>();
    public final List<Integer> sourceOrder = new ArrayList<>(Arrays.asList(0));
    public final DefaultAdLoader defaultLoader = new DefaultAdLoader(this);
    public DefaultAdLoader secondaryLoader;
    public ClickTracker tracker;

    NativeAdManager(String unitId) {
        this.unitId = unitId;
    }

    /** Clicks on the container or the given views are the ad's clicks. */
    public void registerView(bju ad, View container, List<View> views) {
        tracker = new ClickTracker();
        tracker.watch(container);
        if (views != null) {
            for (View view : views) {
                tracker.watch(view);
            }
        }
    }

    public class ClickTracker {
        private final List<View> views = new ArrayList<>();

        void watch(View view) {
            views.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }

        public void release() {
            for (View view : views) {
                view.setOnClickListener(null);
            }
            views.clear();
        }
    }
}
