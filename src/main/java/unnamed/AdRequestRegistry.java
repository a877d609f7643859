/*
 * A stateless singleton; release forwards to LoadRecordManager.remove, so slot must equal the
 * sourceTag-plus-placementId that AdRequestReporter added under requestKey.
 */
package unnamed;

/**
 * The Athene adapter's name for the request records: they are kept in LoadRecordManager, with
 * the request key in place of the placement.
 */
public final class AdRequestRegistry {
    private static final AdRequestRegistry INSTANCE = new AdRequestRegistry();

    public static AdRequestRegistry getInstance() {
        return INSTANCE;
    }

    public void release(String requestKey, String slot) {
        LoadRecordManager.getInstance().remove(requestKey, slot);
    }
}
