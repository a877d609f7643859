package unnamed;

import java.util.List;

/**
 * Stand-in for the offer network's offer record (an ad service that can't be had here): the
 * fields the Athene adapter reads.
 */
public class AtheneOffer {
    public String id;
    public String packageName;
    public String downloadUrl;
    public String clickUrl;
    public int sourceType;
    public int contentType;
    public String tags;
    /** Seconds the offer stays valid after its list loaded; 0 means no age check. */
    public long validSeconds;
    public List<String> impressionUrls;
    public List<String> clickTrackingUrls;
    public List<AtheneCreative> creatives;
}
