package unnamed;

/**
 * Stand-in for the Bat ad SDK's native ad (an ad service that can't be had here).
 */
public class BatAd {
    public String title;
    public String description;
    public String callToAction;
    public String iconUrl;
    public String imageUrl;
}
