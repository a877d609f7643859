/*
 * Turns stored plugin package files into LoadedPlugin records kept in a static map keyed by
 * package name, and starts a plugin's Application on demand. resolvePlugins drives the flow: for
 * each requested path it calls installPluginFile, which parses the file, fills a LoadedPlugin and
 * registers the parser with PluginLoader. When that fails it falls back to the highest lower
 * version found by findNewestVersion. removePlugin and installPluginFile change the map under the
 * shared lock, while getPlugins and the lookups read it without locking, and startApplication
 * expects the plugin to be in the map already.
 */
package unnamed;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.hb.HummingBird;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class ApkPluginLauncher {
    /**
     * Created at most once by initInstrumentation; later calls keep the first instance.
     */
    private static Instrumentation instrumentation;
    private static final Object lock;
    /**
     * Plugins by package name; the PluginMap is assigned in the static block before any method can
     * run.
     */
    private static Map<String, LoadedPlugin> plugins;

    public static Collection<LoadedPlugin> getPlugins() {
        return plugins.values();
    }

    public static void removePlugin(String packageName) {
        synchronized (lock) {
            plugins.remove(packageName);
        }
    }

    static {
        plugins = new PluginMap<String, LoadedPlugin>();
        lock = new Object();
    }

    /**
     * Failure of any kind, including errors, is printed and rethrown as a PluginException with
     * code -2, so callers see one exception type.
     */
    public static void initInstrumentation(Context hostContext) throws PluginException {
        try {
            if (instrumentation == null) {
                instrumentation = AssetHelper.createInstrumentation(hostContext);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw new PluginException(t.getMessage(), -2);
        }
    }

    /**
     * The result holds only plugins whose file this call installed, in input order, and each of
     * them is also recorded through PluginCache.markLoaded with its name and version.
     */
    public static List<LoadedPlugin> resolvePlugins(List<String> pluginsToLoad) {
        List<LoadedPlugin> loadedPlugins = new ArrayList<LoadedPlugin>();
        String newestVersion;
        for (String plugin : pluginsToLoad) {
            if (installPluginFile(plugin)) {
                // installPluginFile stores entries by package name, not path, so the new entry is
                // found again by scanning for the matching path.
                for (LoadedPlugin loadedPlugin : plugins.values()) {
                    if (loadedPlugin.path.equals(plugin)) {
                        PluginCache.markLoaded(loadedPlugin.name, loadedPlugin.version);
                        loadedPlugins.add(loadedPlugin);
                        break;
                    }
                }
            }
            else {
                // A path that fails to install, including one whose package is already in the map,
                // falls back to an older stored file of the same bundle; when none exists or it
                // also fails, the path is skipped without a report.
                newestVersion = findNewestVersion(plugin);
                if (newestVersion == null || !installPluginFile(newestVersion)) continue;
                for (LoadedPlugin loadedPlugin : plugins.values()) {
                    if (loadedPlugin.path.equals(newestVersion)) {
                        PluginCache.markLoaded(loadedPlugin.name, loadedPlugin.version);
                        loadedPlugins.add(loadedPlugin);
                        break;
                    }
                }
            }
        }
        return loadedPlugins;
    }

    /**
     * Returns the absolute path of the valid stored file with the same bundle name and the highest
     * version strictly below the requested one, or null. Example: requesting version 5 with valid
     * files at versions 3, 4 and 6 skips 6, takes 3, then replaces it with 4, giving the version 4
     * path.
     */
    private static String findNewestVersion(String plugin) {
        String newestPath = null;
        File pluginFile = new File(BundlePaths.getPluginDir());
        if (!pluginFile.exists()) {
            // Creating the directory here means a missing plugin directory yields an empty listing
            // and a null result.
            pluginFile.mkdirs();
        }
        File[] files = pluginFile.listFiles();
        if (!(files == null || files.length == 0)) {
            pluginFile = new File(plugin);
            int newestVersion = -1;
            BundleName name = new BundleName(pluginFile.getName());
            for (File file : files) {
                if (file.getName().endsWith(BundlePaths.STORED_SUFFIX)) {
                    BundleName whole = new BundleName(file.getName());
                    // The requested file itself is excluded, and the >= test lets a later file of
                    // equal version replace an earlier one; PluginFileValidator runs last, so it
                    // is only called for candidates that pass the cheaper checks.
                    if (name.getName().equals(whole.getName()) && !plugin.equals(file.getAbsolutePath()) && name.getVersion() > whole.getVersion() && whole.getVersion() >= newestVersion && new PluginFileValidator().isValid(file.getAbsolutePath())) {
                        newestPath = file.getAbsolutePath();
                        newestVersion = whole.getVersion();
                    }
                }
            }
        }
        return newestPath;
    }

    /**
     * Returns true only when the file parses and its package name was not yet in the map; an empty
     * path, a missing file, a null parse, a package already present or any thrown error all give
     * false.
     */
    private static boolean installPluginFile(String path) {
        boolean installed;
        if (TextUtils.isEmpty(path)) {
            installed = false;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                installed = false;
            } else {
                try {
                    PluginParser2 parser = PluginParser2.parse(file);
                    if (parser == null) {
                        Log.d("Hummingbird-ApkPluginLauncher", "parser is null.." + path + ", " + new File(path).length());
                        HummingBird.get().getReporter();
                        // Parse failures are reported with code -27 along with the path and the
                        // file size.
                        ErrorReporter.report(-27, "parser err " + path + ", size " + new File(path).length());
                        installed = false;
                    } else {
                        String packageName = parser.packageInfo.packageName;
                        File dexDir = new File(BundlePaths.getDexDir());
                        if (!dexDir.exists()) {
                            dexDir.mkdirs();
                        }
                        PackageInfo packageInfo = parser.packageInfo;
                        // An existing entry for the package is never replaced, so a second file of
                        // the same package is ignored until removePlugin clears the first.
                        if (plugins.get(packageName) == null) {
                            LoadedPlugin plugin = new LoadedPlugin(packageName, path, packageInfo.versionCode, parser.classLoader);
                            plugin.resources = parser.resources;
                            plugin.nativeLibDir = parser.nativeLibDir;
                            if (packageInfo.applicationInfo != null) {
                                plugin.applicationClassName = packageInfo.applicationInfo.className;
                            }
                            plugin.components = parser.components;
                            // The first declared activity becomes mainActivity; without an
                            // activities array it stays null.
                            plugin.mainActivity = parser.packageInfo != null && parser.packageInfo.activities != null
                                    ? parser.packageInfo.activities[0].name : null;
                            synchronized (lock) {
                                plugins.put(packageName, plugin);
                            }
                            // The map entry is written before PluginLoader.register, so the plugin
                            // is already visible by package name when registration runs.
                            PluginLoader.register(parser);
                            installed = true;
                        } else {
                            installed = false;
                        }
                        // The parser is released on both the new and the duplicate branch, after
                        // its class loader, resources and components have been copied onto the
                        // plugin.
                        parser.release();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    installed = false;
                }
            }
        }
        return installed;
    }

    /**
     * Does nothing when the name is not in the map. With an application class name, that class is
     * loaded through the plugin's own class loader, built on a PluginContext wrapping the host
     * context, and its onCreate runs before it is stored; otherwise a plain Application is created
     * and stored without calling onCreate. Any failure is rethrown as a PluginException with code
     * -10.
     */
    public static void startApplication(String name) throws PluginException {
        if (plugins != null) {
            LoadedPlugin plugin = plugins.get(name);
            if (plugin != null) {
                String applicationClassName = plugin.applicationClassName;
                try {
                    if (!TextUtils.isEmpty(applicationClassName)) {
                        Application application = Instrumentation
                                .newApplication(plugin.classLoader.loadClass(applicationClassName),
                                        new PluginContext(HummingBird.getContext(), plugin));
                        application.onCreate();
                        plugin.application = application;
                        return;
                    }
                    plugin.application = Instrumentation
                            .newApplication(Application.class, new PluginContext(HummingBird.getContext(), plugin));
                }
                catch (Exception e) {
                    throw new PluginException(e.getMessage(), -10);
                }
            }
        }
    }
}
