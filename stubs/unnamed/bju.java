package unnamed;

/**
 * Stand-in for the MobPower SDK's native ad (an ad service that can't be had here): the fields
 * the adapter reads. adType 0 is a plain ad, 1 one from the secondary source.
 */
public class bju {
    public String title;
    public String description;
    public String callToAction;
    public String iconUrl;
    public String imageUrl;
    public int adType;
}
