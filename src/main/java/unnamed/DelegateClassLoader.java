/*
 * Resolves classes the parent loader cannot supply by routing the lookup to the plugin that owns
 * the class, installing and loading that plugin on first use. Ownership comes from PluginLoader's
 * classOwners map for exact class names and from authorityOwners for name prefixes; the plugin is
 * then fetched through HummingBird, and only when no plugin results does the search fall to the
 * empty dex path given to the superclass.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.hb.HummingBird;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public final class DelegateClassLoader extends PathClassLoader {
    public DelegateClassLoader(ClassLoader parent) {
        super("", parent);
    }

    @Override
    public final Class<?> loadClass(String className) throws ClassNotFoundException {
        return super.loadClass(className);
    }

    @Override
    protected final Class<?> findClass(String className) throws ClassNotFoundException {
        String pluginName = null;
        if (PluginLoader.classOwners.containsKey(className)) {
            pluginName = PluginLoader.classOwners.get(className);
        }
        if (TextUtils.isEmpty(pluginName)) {
            // Iterates over a copy of the keys so changes to authorityOwners do not disturb the
            // loop; it does not stop at a match, so when several prefixes match, the last one in
            // the copy's iteration order decides.
            for (String packageName : new HashSet<String>(PluginLoader.authorityOwners.keySet())) {
                if (className.startsWith(packageName)) {
                    pluginName = PluginLoader.authorityOwners.get(packageName);
                }
            }
        }
        LoadedPlugin plugin;
        if (!(TextUtils.isEmpty(pluginName))) {
            plugin = HummingBird.get().getPlugin(pluginName);
            if (plugin == null) {
                // sync install
                if (!BundlePaths.isInstalled(pluginName)) {
                    String assetName = BundlePaths.assetPathFor(pluginName);
                    if (!TextUtils.isEmpty(assetName)) {
                        int ret = HummingbirdInstaller.installFromAssets(assetName, false);
                        Log.i("Hummingbird-DelegateClassloader", "findClass: install asset plugin " + assetName + " ret= " + ret);
                    }
                }
                // load bundle
                PluginLoader.loadBundles(Arrays.asList(new File(BundlePaths.getShadowDir(), pluginName + "_").getAbsolutePath()));
                // The plugin is looked up again after loading; if it is still absent, the search
                // falls through to super.findClass.
                plugin = HummingBird.get().getPlugin(pluginName);
            }

            if (plugin != null) {
                return plugin.classLoader.loadClass(className);
            }
        }
        return super.findClass(className);
    }
}
