package unnamed;

/**
 * What the app asks of an ad network for one placement.
 */
public class RequestParameters {
    public String adUnitId;
    public String placementId;
    public String requestKey;
    public int adCount = 1;
    public boolean preloadMainImage;
    public boolean preloadIconImage;
    public boolean imagePreloadDisabled;

    public boolean isImagePreloadDisabled() {
        return imagePreloadDisabled;
    }
}
