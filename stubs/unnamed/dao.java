package unnamed;

import java.util.List;

/**
 * Stand-in for the offer network's stored offer list of one placement: its offers and when they
 * were loaded. A list older than MAX_AGE_MILLIS is expired.
 */
public class dao {
    static final long MAX_AGE_MILLIS = 60 * 60 * 1000L;
    public List<AtheneOffer> items;
    public long loadTime;

    public boolean isExpired() {
        long age = System.currentTimeMillis() - loadTime;
        return age < 0 || age > MAX_AGE_MILLIS;
    }
}
