package unnamed;

import android.content.pm.PackageInfo;

import com.hb.HummingBird;

import java.io.File;

/**
 * Checks of a plugin file, which the package manager must be able to read as a package.
 */
public final class PluginFileValidator {

    private static PackageInfo read(String path) {
        return HummingBird.getContext().getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /** A non-empty file that reads as a package. */
    public boolean isValid(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0 && read(path) != null;
    }

    /**
     * The installed file must be the plugin its name says ("<package>_<version>"): 1 when it is,
     * -19 when it can't be read, -20 when its package or version differ.
     */
    public int checkSignature(String sourcePath, String storedName, String outputPath) {
        PackageInfo info = read(outputPath);
        if (info == null) {
            return -19;
        }
        BundleName name = new BundleName(storedName);
        @SuppressWarnings("deprecation")
        boolean matches = name.getPackageName().equals(info.packageName) && name.getVersionCode() == info.versionCode;
        return matches ? 1 : -20;
    }

    /** 1 for a plugin, -17 for a file that is none (which a downloaded source then loses). */
    public int verifyPlugin(String path) {
        return read(path) == null ? -17 : 1;
    }
}
