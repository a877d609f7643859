package unnamed;

/**
 * What the app asks of a NativeAdapter network for one placement.
 */
public class RequestParameter {
    public String unitId;
    public String placementId;
    /** Milliseconds before a load fails as a timeout. */
    public long timeout;
    public boolean loadMainImage;
    public boolean loadIconImage;
    public boolean lazyLoadImage;

    /** Images are then fetched when shown, not before the ad is delivered. */
    public boolean isLazyLoadImage() {
        return lazyLoadImage;
    }
}
