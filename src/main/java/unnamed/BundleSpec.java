/*
 * Holds one plugin's install details in public final fields set once; BundleStore returns only
 * specs whose path and fileName are non-null.
 */
package unnamed;

/**
 * A plugin that goes with another: its version, where its file is (an asset path or a file),
 * its package name and the file name it is installed under.
 */
public final class BundleSpec {
    public final int version;
    public final String path;
    public final String name;
    public final String fileName;

    public BundleSpec(int version, String path, String name, String fileName) {
        this.version = version;
        this.path = path;
        this.name = name;
        this.fileName = fileName;
    }
}
