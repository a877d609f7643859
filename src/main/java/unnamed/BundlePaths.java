/*
 * Builds every plugin path from HummingBird.getContext()'s files folder, so that context must be
 * set before any method here runs. Installed files, their dex files and the loader's folder all
 * resolve to the one plugins folder. Names move between their source, stored and dex forms by
 * swapping suffixes. One shared lock object per stored name is kept for callers that install or
 * load the same file. The hummingbird.cfg asset is read to find which bundled file belongs to a
 * package.
 */
package unnamed;

import android.content.Context;

import com.hb.HummingBird;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where plugin files live, under the host's files folder "hummingbird": plugins (installed
 * files, each with its dex beside it, so that uninstalling a file's name removes both),
 * lib/<package> (native libraries) and download (files a download left). Plugin
 * files are named "<package>_<version>" with a suffix: SOURCE_SUFFIX in the assets'
 * "hummingbird" folder and downloads, STORED_SUFFIX once installed, DEX_SUFFIX for their dex.
 */
public final class BundlePaths {
    public static final String ASSET_DIR = "hummingbird";
    public static final String SOURCE_SUFFIX = ".apk";
    public static final String STORED_SUFFIX = ".jar";
    /** The loader reads the files the installer stores. */
    public static final String FILE_SUFFIX = STORED_SUFFIX;
    public static final String DEX_SUFFIX = ".dex";
    /**
     * Nothing here removes entries, so a stored name keeps the same lock for the life of the
     * process.
     */
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

    private static String dir(String name) {
        // Only getPluginDir creates its folder; the lib and download paths may not exist yet when
        // returned.
        return new File(new File(HummingBird.getContext().getFilesDir(), "hummingbird"), name).getAbsolutePath();
    }

    /** Made when missing, so that the first install on a fresh app has its folder. */
    public static String getPluginDir() {
        String plugins = dir("plugins");
        // The mkdirs result is ignored because it is also false when the folder already exists.
        new File(plugins).mkdirs();
        return plugins;
    }

    /** The loader's folder: the installer's plugin folder. */
    public static String getShadowDir() {
        return getPluginDir();
    }

    public static String getDexDir() {
        return getPluginDir();
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    /** The package's native library folder, ending with a separator. */
    public static String libDirFor(String packageName) {
        return dir("lib") + File.separator + packageName + File.separator;
    }

    public static String dexPathFor(String storedName) {
        // E.g. "com.a_2.jar" gives <plugins>/com.a_2.dex, in the same folder as the stored file.
        return new File(getDexDir(), storedName.replace(STORED_SUFFIX, DEX_SUFFIX)).getAbsolutePath();
    }

    public static String toSourceName(String storedName) {
        // E.g. "com.a_2.jar" becomes "com.a_2.apk", the name the file has in the assets or in a
        // download.
        return storedName.replace(STORED_SUFFIX, SOURCE_SUFFIX);
    }

    /** One lock object for each stored file name. */
    public static Object lockFor(String storedName) {
        // Two threads that miss the same name both call putIfAbsent, but only the first object is
        // kept. Both then read it back, so they lock on the same object.
        Object lock = LOCKS.get(storedName);
        if (lock == null) {
            LOCKS.putIfAbsent(storedName, new Object());
            lock = LOCKS.get(storedName);
        }
        return lock;
    }

    /**
     * For a source file name ("com.a_2.apk"): whether its stored file exists. For a package
     * name: whether some stored file of that package exists.
     */
    public static boolean isInstalled(String name) {
        // A source name is checked exactly: "com.a_2.apk" looks only for plugins/com.a_2.jar.
        if (name.endsWith(SOURCE_SUFFIX)) {
            return new File(getPluginDir(), name.replace(SOURCE_SUFFIX, STORED_SUFFIX)).isFile();
        }
        // For a package name any version counts, e.g. "com.a" matches com.a_1.jar or com.a_7.jar.
        // A null listing, such as an unreadable folder, counts as not installed.
        File[] files = new File(getPluginDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix check skips the dex files that sit in the same folder.
                if (file.getName().endsWith(STORED_SUFFIX) && new BundleName(file.getName()).getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The asset path of the package's file that hummingbird.cfg lists, or null. */
    public static String assetPathFor(String packageName) {
        // The asset is read again on every call, and the first line whose package part matches
        // wins. E.g. the line "com.a_3.apk" asked for "com.a" gives "hummingbird/com.a_3.apk".
        List<String> config = readConfig(HummingBird.getContext(), "hummingbird.cfg");
        if (config != null) {
            for (String fileName : config) {
                if (new BundleName(fileName).getName().equals(packageName)) {
                    return ASSET_DIR + File.separator + fileName;
                }
            }
        }
        return null;
    }

    /** The asset's non-empty lines, trimmed; null when there is no such asset. */
    public static List<String> readConfig(Context context, String assetName) {
        // A missing asset or a read failure returns null. An asset with only blank lines gives an
        // empty list.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"))) {
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (IOException e) {
            return null;
        }
    }
}
