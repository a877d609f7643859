/*
 * Sweeps the plugin directory once and uninstalls stored bundles that fail PluginFileValidator,
 * plus, when PluginCache is enabled and accepts the current set, any valid bundle that PluginCache
 * does not list. Every file queued for removal goes through HummingbirdInstaller.uninstallBundle,
 * which drops the plugin from the launcher map and deletes its derived files.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BundleScanner implements Runnable {
    @Override
    public final void run() {
        System.currentTimeMillis();
        File pluginDir = new File(BundlePaths.getPluginDir());
        List<String> invalidFiles = null;
        if (pluginDir.exists()) {
            invalidFiles = new ArrayList<String>();
            List<PluginCandidate> validFiles = new ArrayList<PluginCandidate>();
            // Only files ending in STORED_SUFFIX are considered; other files in the directory are
            // left alone.
            for (final File file : pluginDir.listFiles()) {
                if (file.getName().endsWith(BundlePaths.STORED_SUFFIX)) {
                    final PluginFileValidator verifier = new PluginFileValidator();
                    if (verifier.isValid(file.getAbsolutePath())) { // plugin is valid
                        final BundleName fileName = new BundleName(file.getName());
                        validFiles.add(
                                new PluginCandidate(fileName.getName(), file.getAbsolutePath(), fileName.getVersion()));
                    }
                    else if (file.getName().endsWith(BundlePaths.STORED_SUFFIX)) { // plugin is invalid
                        invalidFiles.add(file.getAbsolutePath());
                    }
                }
            }
            if (PluginCache.isEnabled()) {
                PluginCache.refresh();
                // The cache is refreshed before checking, and valid files are pruned only when
                // validateCache accepts the whole candidate list; otherwise only the invalid files
                // are removed.
                if (PluginCache.validateCache(validFiles)) {
                    for (final PluginCandidate validSone : validFiles) {
                        if (!PluginCache.isCached(validSone.name)) {
                            invalidFiles.add(validSone.path);
                        }
                    }
                }
            }
        }
        if (invalidFiles != null && !invalidFiles.isEmpty()) {
            for (String file : invalidFiles) {
                HummingbirdInstaller.uninstallBundle(file);
            }
        }
        System.currentTimeMillis();
    }
}
