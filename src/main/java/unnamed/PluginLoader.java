/*
 * Keeps process-wide static registries of plugin components and ownership indexes, and drives
 * discovery and start-up of plugin archives. loadBundles scans the shadow directory and keeps the
 * newest valid archive per package. It filters those by a whitelist of path prefixes, then has
 * ApkPluginLauncher resolve and start each plugin, logging success or reporting an error code.
 * register copies a parsed plugin's components into name-keyed maps, and indexPlugin records each
 * package's classes, authorities, service names and meta-data keys before rebuilding the
 * class-to-package and authority-to-package maps. init, hookClassLoader and hookContext set up the
 * launcher's instrumentation, a delegating parent class loader and a replacement
 * receiver-restricted context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.hb.HummingBird;
import com.hb.model.PluginActivityInfo;
import com.hb.model.PluginServiceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginLoader {

    /**
     * Component maps keyed by class name; a later registration with the same name replaces the
     * earlier one. These are plain HashMaps, unlike the concurrent owner maps below.
     */
    private static Map<String, PluginActivityInfo> activities = new HashMap<>();
    private static Map<String, PluginActivityInfo> receivers = new HashMap<>();
    private static Map<String, PluginServiceInfo> services = new HashMap<>();
    private static Map<String, ProviderInfo> providers = new HashMap<>();

    /**
     * Merged from each registered plugin; a key present in two plugins keeps the later plugin's
     * list.
     */
    private static Map<String, List<IntentFilter>> intentFilters = new HashMap<>();
    private static Map<String, BroadcastReceiver> broadcastReceivers = new HashMap<>();

    /**
     * Package name to the authorities it declares or exports; authorityOwners is derived from it.
     */
    public final static Map<String, Set<String>> packageAuthorities = new HashMap<>();
    /**
     * Package name to class names, built from manifest components, extra class names and exports;
     * classOwners is derived from it.
     */
    public final static Map<String, Set<String>> pluginClasses = new HashMap<>();
    /**
     * Package name to meta-data keys; no reverse map is built from it.
     */
    public volatile static Map<String, Set<String>> pluginMetaData = new HashMap<>();

    // Class -> Package
    public volatile static Map<String, String> classOwners = new ConcurrentHashMap<>();
    // Authority -> Package
    public volatile static Map<String, String> authorityOwners = new ConcurrentHashMap<>();
    /**
     * Service name to every package that lists it, so unlike classOwners one service can have
     * several owners.
     */
    public volatile static Map<String, Set<String>> serviceOwners = new ConcurrentHashMap<>();

    private static ApkPluginLauncher registry = new ApkPluginLauncher();

    /**
     * Each component kind is skipped when the parsed PackageInfo left its array null; indexing
     * runs once all component maps are filled.
     */
    public static void register(PluginParser2 plugin) {
        if (plugin.packageInfo.activities != null) {
            for (ActivityInfo ai : plugin.packageInfo.activities) {
                activities.put(ai.name, new PluginActivityInfo(plugin.packageInfo.packageName, ai));
            }
        }
        if (plugin.packageInfo.receivers != null) {
            for (ActivityInfo ai : plugin.packageInfo.receivers) {
                receivers.put(ai.name, new PluginActivityInfo(plugin.packageInfo.packageName, ai));
            }
        }
        if (plugin.packageInfo.services != null) {
            for (ServiceInfo si : plugin.packageInfo.services) {
                services.put(si.name, new PluginServiceInfo(plugin.packageInfo.packageName, si));
            }
        }
        if (plugin.packageInfo.providers != null) {
            for (ProviderInfo pi : plugin.packageInfo.providers) {
                providers.put(pi.name, pi);
            }
        }

        ConcurrentHashMap<String, List<IntentFilter>> actions = plugin.intentFilters;
        if (actions != null) {
            if (intentFilters == null) {
                intentFilters = new ConcurrentHashMap<>();
            }
            intentFilters.putAll(actions);
        }

        indexPlugin(plugin);

    }

    public static Map<String, PluginActivityInfo> getActivities() {
        return activities;
    }

    public static Map<String, PluginServiceInfo> getServices() {
        return services;
    }

    /**
     * Returns null for a null or empty listing, otherwise the absolute paths of the newest valid
     * archive per package. A file counts when its name ends with BundlePaths.FILE_SUFFIX and
     * PluginFileValidator accepts it, and BundleName takes package and version from the file name.
     */
    private static List<String> findPluginFiles(File[] listFiles) {
        List<String> list = null;
        if (listFiles != null && listFiles.length != 0) {
            list = new ArrayList();
            List<PluginCandidate> candidates = new ArrayList<>();
            for (File file : listFiles) {
                if (file.getName().endsWith(BundlePaths.FILE_SUFFIX)
                        && new PluginFileValidator().isValid(file.getAbsolutePath())) {
                    BundleName bundleName = new BundleName(file.getName());
                    candidates.add(new PluginCandidate(bundleName.getPackageName(), file.getAbsolutePath(),
                            bundleName.getVersionCode()));
                }
            }
            // Keep only the highest version of each package
            CompactMap newest = new CompactMap<>();
            for (PluginCandidate bundleCandidate : candidates) {
                if (newest.get(bundleCandidate.packageName) != null) {
                    PluginCandidate kept = (PluginCandidate) newest.get(bundleCandidate.packageName);
                    // With versions 1 and 3 of one package, only version 3 is kept; on equal
                    // versions the first one seen stays, since the comparison is strict.
                    if (bundleCandidate.versionCode > kept.versionCode) {
                        newest.put(bundleCandidate.packageName, bundleCandidate);
                    }
                } else {
                    newest.put(bundleCandidate.packageName, bundleCandidate);
                }
            }
            for (PluginCandidate bundleCandidate : (Collection<PluginCandidate>) newest.values()) {
                list.add(bundleCandidate.path);
            }
            Log.i("HummingbirdLoader", "filterPluginFiles: " + list);
        }
        return list;
    }

    /**
     * A null or empty whitelist means no filtering, and the list is returned unchanged. Prefixes
     * are tested against absolute paths, so they must include the directory; a path matching
     * several prefixes is added only once because of the break.
     */
    private static List<String> filterByPrefix(List<String> list, Collection<String> prefixes) {
        if (list == null || list.isEmpty() || prefixes == null || prefixes.isEmpty()) {
            return list;
        }
        List matched = new ArrayList();
        for (String path : list) {
            for (String prefix : prefixes) {
                if (path.startsWith(prefix)) {
                    matched.add(path);
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Creates the shadow directory if it is missing, then loads the filtered archives. Each plugin
     * is started in its own try block, so an error in one is reported and the loop moves on to the
     * next.
     */
    public static void loadBundles(List<String> bundleWhiteList) {
        File shadowDir = new File(BundlePaths.getShadowDir());
        if (!shadowDir.exists()) {
            shadowDir.mkdirs();
        }
        List<String> pluginFiles = filterByPrefix(findPluginFiles(shadowDir.listFiles()), bundleWhiteList);
        if (pluginFiles == null || pluginFiles.isEmpty()) {
            Log.i("HummingbirdLoader", "loadBundles: has no bundles..");
            return;
        }
        List<LoadedPlugin> plugins = ApkPluginLauncher.resolvePlugins(pluginFiles);
        if (!plugins.isEmpty()) {
            for (LoadedPlugin tryLoadPlugin : plugins) {
                try {
                    ApkPluginLauncher.startApplication(tryLoadPlugin.packageName);
                    String pluginName = tryLoadPlugin.pluginName;
                    int versionCode = tryLoadPlugin.versionCode;
                    // After the application starts, a load_success event with the end stage,
                    // plugin name and version code is logged.
                    InstallTracker.LoadStage stage = InstallTracker.LoadStage.end;
                    Bundle event = new Bundle();
                    event.putString("name", "load_success");
                    event.putString("action", stage.name());
                    event.putString("plugin_name", pluginName);
                    event.putInt("version_code", versionCode);
                    HummingBird.get().getLogger().logEvent(67302773, event);
                    HummingBird.get().getReporter();
                } catch (Exception e) {
                    HummingBird.get().getReporter();
                    ErrorReporter.report(-29, e.getMessage());
                } catch (Throwable e) {
                    if (e instanceof PluginException) {
                        HummingBird.get().getReporter();
                        ErrorReporter.report(((PluginException) e).errorCode, e.getMessage());
                    } else {
                        HummingBird.get().getReporter();
                        ErrorReporter.report(-29, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Linear search of the launcher's plugins by exact package name; returns null for a null name
     * or when nothing matches.
     */
    public static LoadedPlugin findBundle(String pkg) {
        if (pkg != null) {
            Iterator it = ApkPluginLauncher.getPlugins().iterator();
            while (it.hasNext()) {
                LoadedPlugin plugin = (LoadedPlugin) it.next();
                if (plugin.packageName != null && plugin.packageName.equals(pkg)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    public static List<LoadedPlugin> getBundles() {
        // Returns a new list, so callers can change it without touching the launcher's collection.
        return new ArrayList(ApkPluginLauncher.getPlugins());
    }

    public static void init(Context host) throws PluginException {
        ApkPluginLauncher.initInstrumentation(host);
    }

    // Puts a delegating class loader in as parent of the app's class loader
    public static void hookClassLoader() throws PluginException {
        try {
            final ClassLoader sysCL = HummingBird.get().getAppClassLoader();
            ClassLoader parent = ClassLoader.getSystemClassLoader();
            DelegateClassLoader dcl = new DelegateClassLoader(parent);
            // The app class loader asks its parent first, so with the DelegateClassLoader in that
            // slot, lookups reach it before the app's own classes. The delegate's own parent is
            // the system class loader, and reflection failures become PluginException code -25.
            Reflection.on(sysCL.getClass()).getField("parent").set(sysCL, dcl);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PluginException(e.getMessage(), -25);
        }
    }

    // Replaces the receiver-restricted context of the application's base context
    public static void hookContext() throws PluginException {
        try {
            // mBase of the Application is its ContextImpl. The new ReceiverRestrictedContext wraps
            // the application context and goes into that ContextImpl's field, and failures become
            // code -26.
            Context context = (Context) Reflection.on(Class.forName("android.app.Application"))
                    .getFieldValue(HummingBird.getContext(), "mBase");
            ReceiverRestrictedContext receiver = new ReceiverRestrictedContext(HummingBird.getContext());
            Reflection.on(Class.forName("android.app.ContextImpl"))
                    .setFieldValue("mReceiverRestrictedContext", context, receiver);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PluginException(e.getMessage(), -26);
        }
    }

    /**
     * Does nothing for an empty package name. Manifest component names and bundle.classNames both
     * go into pluginClasses before classOwners is rebuilt, so each class of the package maps back
     * to it.
     */
    private static void indexPlugin(PluginParser2 bundle) {
        String packageName = bundle.packageName;
        if (!TextUtils.isEmpty(packageName)) {
            Set<String> services = bundle.serviceNames;
            if (!services.isEmpty()) {
                for (String service : services) {
                    Set<String> owners = serviceOwners.get(service);
                    if (owners == null) {
                        owners = new HashSet<>();
                        serviceOwners.put(service, owners);
                    }
                    owners.add(packageName);
                }
            }

            List<String> classNames = collectComponentNames(bundle);
            if (classNames != null && !classNames.isEmpty()) {
                addToIndex(pluginClasses, packageName, classNames);
            }

            addToIndex(pluginClasses, packageName, bundle.classNames);
            // reverseIndex walks all packages, not just this one; a class claimed by two packages
            // maps to whichever one HashMap iteration reaches last.
            reverseIndex(pluginClasses, classOwners);

            addToIndex(packageAuthorities, packageName, bundle.authorities);
            reverseIndex(packageAuthorities, authorityOwners);

            addToIndex(pluginMetaData, packageName, bundle.metaDataKeys);
        }

    }

    /**
     * Returns null for a missing bundle or PackageInfo. Otherwise it lists names from activities,
     * receivers, services and providers in that order, skipping kinds whose array is null;
     * duplicates are removed later by the set in addToIndex.
     */
    private static List<String> collectComponentNames(PluginParser2 unpackLib2) {
        if (unpackLib2 == null || unpackLib2.packageInfo == null) {
            return null;
        }
        List<String> componentNames = new ArrayList<>();
        if (unpackLib2.packageInfo.activities != null) {
            for (ActivityInfo activityInfo : unpackLib2.packageInfo.activities) {
                componentNames.add(activityInfo.name);
            }
        }

        if (unpackLib2.packageInfo.receivers != null) {
            for (ActivityInfo activityInfo : unpackLib2.packageInfo.receivers) {
                componentNames.add(activityInfo.name);
            }
        }

        if (unpackLib2.packageInfo.services != null) {
            for (ServiceInfo serviceInfo : unpackLib2.packageInfo.services) {
                componentNames.add(serviceInfo.name);
            }
        }

        if (unpackLib2.packageInfo.providers != null) {
            for (ProviderInfo providerInfo : unpackLib2.packageInfo.providers) {
                componentNames.add(providerInfo.name);
            }
        }
        return componentNames;
    }

    /**
     * Creates the key's set even when values is empty, so the package still appears in the map.
     * Empty names are skipped and others are trimmed, so " a.B " is stored as "a.B".
     */
    private static void addToIndex(Map<String, Set<String>> map, String key, Collection<String> values) {
        Set<String> result = map.get(key);
        if (result == null) {
            result = new HashSet<>();
            map.put(key, result);
        }
        if (!values.isEmpty()) {
            for (String cn : values) {
                if (!TextUtils.isEmpty(cn)) {
                    result.add(cn.trim());
                }
            }
        }
    }

    /**
     * Adds classes, authorities and meta-data keys a plugin declares outside its manifest. Each
     * part is handled only when non-empty, and an owner map is rebuilt only for the part that
     * changed.
     */
    public static void registerExports(PluginExports pluginExports) {
        String packageName = pluginExports.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            Set<String> classNames = pluginExports.getClassNames();
            if (classNames != null && !classNames.isEmpty()) {
                addToIndex(pluginClasses, packageName, classNames);
                reverseIndex(pluginClasses, classOwners);
            }

            Set<String> authorities = pluginExports.getAuthorities();
            if (authorities != null && !authorities.isEmpty()) {
                addToIndex(packageAuthorities, packageName, authorities);
                reverseIndex(packageAuthorities, authorityOwners);
            }

            Set<String> metaDataKeys = pluginExports.getMetaDataKeys();
            if (metaDataKeys != null && !metaDataKeys.isEmpty()) {
                addToIndex(pluginMetaData, packageName, metaDataKeys);
            }
        }
    }

    /**
     * Puts item to key for every pair and never removes entries, so an owner entry stays after its
     * package drops the item.
     */
    private static void reverseIndex(Map<String, Set<String>> gridMap, Map<String, String> invertedMap) {
        if (gridMap != null && !gridMap.isEmpty()) {
            for (String key : gridMap.keySet()) {
                Set<String> subset = gridMap.get(key);
                for (String item : subset) {
                    invertedMap.put(item, key);
                }
            }
        }
    }

}
