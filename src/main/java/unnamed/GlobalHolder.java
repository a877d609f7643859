/*
 * Creates one holder lazily under the class lock and builds its ConfigStore on
 * AppContextHolder.appContext. That context must be set before the first getInstance.
 */
package unnamed;

/**
 * The app-wide objects, built on AppContextHolder.appContext.
 */
public final class GlobalHolder {
    private static GlobalHolder instance;
    public final ConfigStore configStore;

    private GlobalHolder() {
        configStore = new ConfigStore(AppContextHolder.appContext);
    }

    public static synchronized GlobalHolder getInstance() {
        if (instance == null) {
            instance = new GlobalHolder();
        }
        return instance;
    }
}
