/*
 * Splits a plugin file name at its last underscore into a package part and a version, parsed from
 * the run of digits right after that underscore.
 */
package unnamed;

/**
 * A plugin file's name, "<package>_<version><suffix>", e.g. "com.a.b_3.apk": package "com.a.b",
 * version 3. A name without "_<digits>" has version -1.
 */
public final class BundleName {
    private final String name;
    private final int version;

    public BundleName(String fileName) {
        int underscore = fileName.lastIndexOf('_');
        int version = -1;
        String name = fileName;
        // A name with no underscore, or one starting with '_', stays whole with version -1. E.g.
        // "com.a.b_3.apk" gives name "com.a.b" and version 3. "com.a_x.apk" gives name "com.a",
        // but parsing the empty digit run fails, so the version stays -1.
        if (underscore > 0) {
            name = fileName.substring(0, underscore);
            int end = underscore + 1;
            while (end < fileName.length() && Character.isDigit(fileName.charAt(end))) {
                end++;
            }
            try {
                version = Integer.parseInt(fileName.substring(underscore + 1, end));
            } catch (NumberFormatException ignored) {
            }
        }
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getPackageName() {
        return name;
    }

    public int getVersionCode() {
        return version;
    }
}
