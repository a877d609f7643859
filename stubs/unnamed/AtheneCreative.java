package unnamed;

import java.util.List;

/**
 * Stand-in for the offer network's creative record: texts, icons and main image of an offer.
 */
public class AtheneCreative {
    public String title;
    public String description;
    public String callToAction;
    public String imageUrl;
    public List<Icon> icons;

    public static class Icon {
        public String url;

        public Icon(String url) {
            this.url = url;
        }
    }
}
