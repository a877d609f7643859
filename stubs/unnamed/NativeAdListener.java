package unnamed;

import java.util.List;

/**
 * Stand-in for the MobPower SDK's ad listener.
 */
public interface NativeAdListener {
    void onAdError(NativeError error);

    void onAdLoaded(List<bju> ads);

    void onAdClicked();
}
