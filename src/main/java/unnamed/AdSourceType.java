/*
 * Each type's fixed short key; BatNative joins BAT_NATIVE's key with unit ids.
 */
package unnamed;

public enum AdSourceType {
    MOBPOWER_NATIVE("mpn"),
    INNER_BANNER("inb"),
    BAT_NATIVE("btn");

    public final String key;

    AdSourceType(String key) {
        this.key = key;
    }
}
