/*
 * Plain holder whose fields NativeAd.getAdContent copies from an ad; either field may be null.
 */
package unnamed;

/**
 * The texts of an ad that the app shows itself.
 */
public class NativeAdContent {
    public String title;
    public String callToAction;
}
