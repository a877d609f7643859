package unnamed;

/**
 * Stand-in for the MobPower SDK's state: whether SdkInitializer.init ran.
 */
public final class SdkState {
    static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
