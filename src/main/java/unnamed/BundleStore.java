/*
 * Keeps a process-wide list of plugin specs. Both methods take the class lock, so adds and
 * searches from different threads don't interleave.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin specs known to this process. findSpecs gives a package's specs that have a file to
 * install (a path), in the order they were added.
 */
public final class BundleStore {
    private static final List<BundleSpec> SPECS = new ArrayList<>();

    public static synchronized void addSpec(BundleSpec spec) {
        SPECS.add(spec);
    }

    public static synchronized ArrayList<BundleSpec> findSpecs(String name) {
        ArrayList<BundleSpec> found = new ArrayList<>();
        for (BundleSpec spec : SPECS) {
            // Package names must match exactly. Duplicates are kept, so a spec added twice is
            // returned twice.
            if (spec.name.equals(name) && spec.path != null && spec.fileName != null) {
                found.add(spec);
            }
        }
        return found;
    }
}
