package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.hb.HummingBird;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File plugins;

    @Before
    public void setUp() {
        HummingBird.init(app);
        plugins = new File(BundlePaths.getPluginDir());
    }

    /** Packs the test plugin's manifest with aapt as another package, version or application. */
    static File aapt(File out, String pkg, int version, String appClass, File assets) throws Exception {
        String manifest = new String(Files.readAllBytes(new File("src/test/plugin/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8)
                .replace("package=\"com.example.plugin\"", "package=\"" + pkg + "\"")
                .replace("android:versionCode=\"1\"", "android:versionCode=\"" + version + "\"")
                .replace("<application ", appClass == null ? "<application " : "<application android:name=\"" + appClass + "\" ");
        File manifestFile = new File(Files.createTempDirectory("plugin").toFile(), "AndroidManifest.xml");
        try (FileWriter writer = new FileWriter(manifestFile)) {
            writer.write(manifest);
        }
        ProcessBuilder builder = new ProcessBuilder("aapt", "package", "-f", "-M", manifestFile.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath());
        if (assets != null) {
            builder.command().addAll(Arrays.asList("-A", assets.getPath()));
        }
        Process process = builder.redirectErrorStream(true).start();
        assertEquals(new String(process.getInputStream().readAllBytes()), 0, process.waitFor());
        return out;
    }

    private static String md5(File file) {
        return HexUtils.toHex(DigestUtils.digestFile("MD5", file));
    }

    @Test
    public void installsFromConfigAndRecordsTheVersion() {
        HummingbirdInstaller.installFromConfig(app);
        File stored = new File(plugins, "com.example.plugin_1.jar");
        assertTrue(stored.isFile());
        assertEquals(md5(new File("target/test-assets/hummingbird/com.example.plugin_1.apk")), md5(stored));
        assertEquals(1, app.getSharedPreferences("hummingbird", 0).getInt("last_version", 0));
        assertTrue(BundlePaths.isInstalled("com.example.plugin"));
    }

    @Test
    public void configWithAWrongSuffixIsRefused() throws Exception {
        File assets = Files.createTempDirectory("assets").toFile();
        Files.write(new File(assets, "hummingbird.cfg").toPath(), "com.example.plugin_1.zip\n".getBytes());
        File apk = aapt(File.createTempFile("cfg", ".apk"), "com.example.cfg", 1, null, assets);
        AssetManager other = AssetHelper.newAssetManager();
        assertTrue(AssetHelper.addAssetPath(other, apk.getPath()) > 0);
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return other;
            }
        };
        try {
            HummingbirdInstaller.installFromConfig(context);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("com.example.plugin_1.zip"));
        }
        assertEquals(0, app.getSharedPreferences("hummingbird", 0).getInt("last_version", 0));
    }

    @Test
    public void installFileChecksTheStoredMd5AndUninstallRemovesIt() throws Exception {
        File download = new File(BundlePaths.getDownloadDir());
        download.mkdirs();
        File source = aapt(new File(download, "com.example.file_2.apk"), "com.example.file", 2, null, null);
        assertTrue(HummingBird.get().isReleaseEnvCheck());
        assertEquals(-1, HummingbirdInstaller.installFile(source.getPath()));
        app.getSharedPreferences("com.example.file_UP", 0).edit().putString("md5", "0000").commit();
        assertEquals(-1, HummingbirdInstaller.installFile(source.getPath()));
        app.getSharedPreferences("com.example.file_UP", 0).edit().putString("md5", md5(source)).commit();
        assertEquals(1, HummingbirdInstaller.installFile(source.getPath()));
        assertFalse(source.exists());
        File stored = new File(plugins, "com.example.file_2.jar");
        assertTrue(stored.isFile());
        File otherVersion = new File(plugins, "com.example.file_20.jar");
        Files.write(otherVersion.toPath(), "version 20".getBytes());

        HummingbirdInstaller.uninstallBundle(stored.getPath());
        assertFalse(stored.exists());
        assertFalse(BundlePaths.isInstalled("com.example.file_2.apk"));
        assertTrue(otherVersion.exists());
    }

    @Test
    public void checkUpdateInstallsANewerDownload() throws Exception {
        File download = new File(BundlePaths.getDownloadDir());
        download.mkdirs();
        File source = aapt(new File(download, "com.example.update_2.apk"), "com.example.update", 2, null, null);
        app.getSharedPreferences("com.example.update_UP", 0).edit().putString("md5", md5(source)).commit();
        HummingBird.get().checkUpdate(app, false);
        assertTrue(new File(plugins, "com.example.update_2.jar").isFile());
        assertFalse(source.exists());
    }

    @Test
    public void bothParsersReadTheManifest() throws Exception {
        File apk = aapt(new File(plugins, "com.example.parse_3.jar"), "com.example.parse", 3, ".PluginApp", null);
        PluginParser2 bundle = new PluginParser2(apk.getPath());
        Bundle hostMetaData = new Bundle();
        app.getApplicationInfo().metaData = hostMetaData;
        for (PluginParser parser : new PluginParser[] {new ManifestParser(), new ArchivePluginParser()}) {
            PackageInfo info = parser.parse(app, bundle);
            String which = parser.getClass().getSimpleName();
            assertEquals(which, "com.example.parse", info.packageName);
            assertEquals(which, 3, info.versionCode);
            assertEquals(which, "com.example.parse.PluginApp", info.applicationInfo.className);
            assertEquals(which, "com.example.parse.MainActivity", info.activities[0].name);
            assertEquals(which, "com.example.parse.BootReceiver", info.receivers[0].name);
            assertEquals(which, "com.example.plugin.SyncService", info.services[0].name);
            assertEquals(which, "com.example.parse.DataProvider", info.providers[0].name);
            assertEquals(which, 2, info.applicationInfo.metaData.getInt("hummingbird_min_level"));
            assertTrue(which, info.applicationInfo.metaData.getBoolean("hummingbird_single_plugin"));
            assertEquals(which, "com.example.base", info.applicationInfo.metaData.getString("hummingbird_dependency_list"));
        }
        assertEquals(Collections.singleton("com.example.plugin.data"), PluginParser2.parse(apk).authorities);
        assertTrue(hostMetaData.isEmpty());
    }

    @Test
    public void loadKeepsTheNewestFileAndIndexesIt() throws Exception {
        aapt(new File(plugins, "com.example.load_1.jar"), "com.example.load", 1, null, null);
        aapt(new File(plugins, "com.example.load_4.jar"), "com.example.load", 4, null, null);
        PluginLoader.loadBundles(null);
        LoadedPlugin plugin = HummingBird.get().getPlugin("com.example.load");
        assertEquals(4, plugin.versionCode);
        assertNotNull(plugin.application);
        assertEquals("com.example.load.MainActivity", plugin.mainActivity);
        assertEquals("com.example.load", PluginLoader.getActivities().get("com.example.load.MainActivity").packageName);
        assertEquals("com.example.load", PluginLoader.classOwners.get("com.example.load.BootReceiver"));
        assertEquals("com.example.load", PluginLoader.authorityOwners.get("com.example.plugin.data"));
        assertTrue(PluginLoader.serviceOwners.get("com.example.plugin.SyncService").contains("com.example.load"));
        assertTrue(PluginCache.isCached("com.example.load"));

        PluginLoader.registerExports(new PluginExports("com.example.exported", Collections.singleton("com.example.exported.Api"),
                Collections.singleton("com.example.exported.auth"), new HashSet<String>()));
        assertEquals("com.example.exported", PluginLoader.classOwners.get("com.example.exported.Api"));
        assertEquals("com.example.exported", PluginLoader.authorityOwners.get("com.example.exported.auth"));
        assertFalse(PluginLoader.pluginMetaData.containsKey("com.example.exported"));
    }

    @Test
    public void aPluginWhoseApplicationFailsToStartIsReportedWithItsCode() throws Exception {
        aapt(new File(plugins, "com.example.crash_1.jar"), "com.example.crash", 1, ".MissingApp", null);
        PluginLoader.loadBundles(null);
        assertTrue(ShadowLog.getLogsForTag("Hummingbird").stream().anyMatch(log -> log.msg.startsWith("error -10:")));
    }

    @Test
    public void scanRemovesInvalidAndUncachedFiles() throws Exception {
        File broken = new File(plugins, "com.example.broken_1.jar");
        Files.write(broken.toPath(), "not a plugin".getBytes());
        File cached = aapt(new File(plugins, "com.example.kept_1.jar"), "com.example.kept", 1, null, null);
        File stray = aapt(new File(plugins, "com.example.stray_1.jar"), "com.example.stray", 1, null, null);
        new BundleScanner().run();
        assertFalse(broken.exists());
        assertTrue(stray.exists());

        PluginCache.markLoaded("com.example.kept", 1);
        new BundleScanner().run();
        assertTrue(cached.exists());
        assertFalse(stray.exists());
    }

    @Test
    public void delegateFindsInstallsAndLoadsTheOwningPlugin() {
        PluginLoader.registerExports(new PluginExports("com.example.plugin", Collections.singleton("com.example.plugin.MainActivity"),
                Collections.singleton("com.example.plugin.api"), null));
        DelegateClassLoader loader = new DelegateClassLoader(ClassLoader.getSystemClassLoader());
        assertNull(HummingBird.get().getPlugin("com.example.plugin"));
        try {
            loader.loadClass("com.example.plugin.MainActivity");
            fail();
        } catch (ClassNotFoundException expected) {
            // The test plugin has no dex: its own class loader was asked and found nothing.
        }
        assertTrue(new File(plugins, "com.example.plugin_1.jar").isFile());
        LoadedPlugin plugin = HummingBird.get().getPlugin("com.example.plugin");
        assertNotNull(plugin);
        assertNotNull(plugin.application);
    }
}
