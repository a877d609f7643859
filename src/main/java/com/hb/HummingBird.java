/*
 * init stores the application context in a static field, then sets up PluginLoader and its
 * class-loader and context hooks; the single instance is returned whether or not that worked.
 * Until init runs, getContext is null, and isReleaseEnvCheck and getAppClassLoader fail on it.
 * checkUpdate compares the version in each download file's name with the installed plugin from
 * PluginLoader and hands the newer paths to HummingbirdInstaller.
 */
package com.hb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BundleName;
import unnamed.BundlePaths;
import unnamed.ErrorReporter;
import unnamed.HummingbirdInstaller;
import unnamed.LoadedPlugin;
import unnamed.PluginException;
import unnamed.PluginLoader;

/**
 * The plugin framework's face to its host. The host calls init(context) once, from its
 * Application; the rest of the framework reaches the host through get() and getContext().
 */
public final class HummingBird {
    private static final HummingBird INSTANCE = new HummingBird();
    private static Context context;
    private final ErrorReporter reporter = new ErrorReporter();
    private final Logger logger = new Logger();

    /** Writes the framework's events to the log under "Hummingbird". */
    public static final class Logger {
        public void logEvent(int id, Bundle event) {
            Log.i("Hummingbird", id + " " + event);
        }
    }

    /**
     * Takes the host's context and puts the framework's hooks in (a failure is reported with its
     * code and the host runs on without them).
     */
    public static HummingBird init(Context hostContext) {
        // The application context is kept rather than the caller's, so the static field holds no
        // Activity.
        context = hostContext.getApplicationContext();
        try {
            PluginLoader.init(context);
            PluginLoader.hookClassLoader();
            // A PluginException from any step skips the steps after it; the steps already done
            // stay in place.
            PluginLoader.hookContext();
        } catch (PluginException e) {
            ErrorReporter.report(e.errorCode, e.getMessage());
        }
        return INSTANCE;
    }

    public static HummingBird get() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public LoadedPlugin getPlugin(String packageName) {
        return PluginLoader.findBundle(packageName);
    }

    public ErrorReporter getReporter() {
        return reporter;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A release host (not debuggable) checks what it installs: MD5 and signature. */
    public boolean isReleaseEnvCheck() {
        // True when FLAG_DEBUGGABLE is clear in the host's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public ClassLoader getAppClassLoader() {
        return context.getClassLoader();
    }

    /**
     * Installs the plugin files a download left in the download folder that are newer than what
     * is installed; in the background when async.
     */
    public void checkUpdate(Context cxt, boolean async) {
        Runnable check = new Runnable() {
            @Override
            public void run() {
                File[] files = new File(BundlePaths.getDownloadDir()).listFiles();
                List<String> newer = new ArrayList<>();
                // listFiles is null when the download folder is missing; the list then stays
                // empty.
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(BundlePaths.SOURCE_SUFFIX)) {
                            // BundleName parses the file name; its name serves as the package for
                            // the lookup.
                            BundleName name = new BundleName(file.getName());
                            LoadedPlugin loaded = getPlugin(name.getName());
                            // A plugin that is not installed, or is installed at a lower code,
                            // qualifies: with 3 installed, a file at 4 is added and a file at 3 is
                            // not.
                            if (loaded == null || loaded.versionCode < name.getVersionCode()) {
                                newer.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
                // Called even when the list is empty.
                HummingbirdInstaller.installBundles(newer);
            }
        };
        if (async) {
            // Each async call starts its own thread; the sync path lists the files and installs on
            // the caller's thread.
            new Thread(check, "hummingbird-update").start();
        } else {
            check.run();
        }
    }
}
