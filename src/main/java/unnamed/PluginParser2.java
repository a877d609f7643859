package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.hb.HummingBird;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A parsed plugin file: its PackageInfo and the names the loader indexes, with the class loader
 * and resources it runs with.
 */
public final class PluginParser2 {
    public final String path;
    public String packageName;
    public PackageInfo packageInfo;
    public ConcurrentHashMap<String, List<IntentFilter>> intentFilters = new ConcurrentHashMap<>();
    public Set<String> serviceNames = new HashSet<>();
    public Set<String> classNames = new HashSet<>();
    public Set<String> authorities = new HashSet<>();
    public Set<String> metaDataKeys = new HashSet<>();
    public ClassLoader classLoader;
    public Resources resources;
    public String nativeLibDir;
    /** The class names of the plugin's activities, receivers, services and providers. */
    public List<String> components = new ArrayList<>();

    PluginParser2(String path) {
        this.path = path;
    }

    /**
     * Reads the plugin's manifest itself (ManifestParser) and, when that fails, through the
     * package manager (ArchivePluginParser); null when neither can.
     */
    public static PluginParser2 parse(File file) {
        Context context = HummingBird.getContext();
        PluginParser2 bundle = new PluginParser2(file.getAbsolutePath());
        ManifestParser manifestParser = new ManifestParser();
        PackageInfo info = manifestParser.parse(context, bundle);
        bundle.resources = manifestParser.resources;
        if (info == null) {
            info = new ArchivePluginParser().parse(context, bundle);
            AssetManager assets = AssetHelper.newAssetManager();
            if (info == null || assets == null || AssetHelper.addAssetPath(assets, bundle.path) == 0) {
                return null;
            }
            bundle.resources = new Resources(assets, context.getResources().getDisplayMetrics(), null);
        }
        bundle.packageInfo = info;
        bundle.packageName = info.packageName;
        bundle.nativeLibDir = BundlePaths.libDirFor(info.packageName);
        bundle.classLoader = new DexClassLoader(bundle.path, BundlePaths.getDexDir(), bundle.nativeLibDir,
                HummingBird.get().getAppClassLoader());
        if (info.applicationInfo != null) {
            if (info.applicationInfo.className != null) {
                bundle.classNames.add(info.applicationInfo.className);
            }
            if (info.applicationInfo.metaData != null) {
                bundle.metaDataKeys.addAll(info.applicationInfo.metaData.keySet());
            }
        }
        if (info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                bundle.components.add(activity.name);
            }
        }
        if (info.receivers != null) {
            for (ActivityInfo receiver : info.receivers) {
                bundle.components.add(receiver.name);
            }
        }
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                bundle.components.add(service.name);
                bundle.serviceNames.add(service.name);
            }
        }
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                bundle.components.add(provider.name);
                if (provider.authority != null) {
                    for (String authority : provider.authority.split(";")) {
                        bundle.authorities.add(authority);
                    }
                }
            }
        }
        return bundle;
    }

    /** Lets go of what only the registration needed. */
    public void release() {
        intentFilters = null;
    }
}
