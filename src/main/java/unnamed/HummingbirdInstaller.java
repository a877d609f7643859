/*
 * Installs plugin bundles from app assets or from files into the plugin directory, and removes
 * them again. Every install ends in installPlugin, which under a per-name lock writes the bytes,
 * checks them (volume usage, MD5 round-trip, signatures, PluginFileValidator), optimises the dex
 * and extracts native libraries, returning 1 on success and -1 on failure. installBundles runs
 * installs on a worker pool and follows each success through collectBundles and installSpec, which
 * install further bundles BundleStore lists for that name. installFromConfig applies the asset
 * list in hummingbird.cfg once per app version, and uninstallBundle undoes an install by deleting
 * derived files and cache records.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.hb.HummingBird;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class HummingbirdInstaller {

    /**
     * Returns null for a null or empty list; otherwise returns the names installed before the wait
     * ended, which may be fewer than requested when a task fails or the three-minute wait runs
     * out. Each successful path contributes its file name and, through collectBundles, the names
     * of any bundles installed after it.
     */
    public static List<String> installBundles(List<String> list) {
        if (null == list || list.isEmpty()) {
            return null;
        }
        // Tasks add to this list from the worker thread, hence a thread-safe list.
        final CopyOnWriteArrayList installed = new CopyOnWriteArrayList();
        // With an unbounded queue the executor never starts more than its single core thread, so
        // the tasks run one after another in list order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        for (final String path : list) {
            Runnable task = new Runnable() {
                public final void run() {
                    int result;
                    // Asset paths go through installFromAssets with verification; anything else is
                    // treated as a file path.
                    if (path.startsWith(BundlePaths.ASSET_DIR)) {
                        result = HummingbirdInstaller.installFromAssets(path, true);
                    } else {
                        result = HummingbirdInstaller.installFile(path);
                    }
                    if (result == 1) {
                        String name;
                        // The name needs an underscore after its first character so BundleName can
                        // split it into name and version; a successful install without one is
                        // reported with code -8 and not added.
                        if (path.lastIndexOf("_") > 0) {
                            name = new File(path).getName();
                            installed.add(name);
                            BundleName bundleName = new BundleName(name);
                            installed.addAll(HummingbirdInstaller.collectBundles(bundleName.getVersion(), bundleName.getName()));
                            HummingBird.get().getReporter();
                            return;
                        }
                        HummingBird.get().getReporter();
                        ErrorReporter.report(-8, "illegal name=" + path);
                        return;
                    } else if (result == -1) {
                        Log.w("HummingbirdInstaller", " name " + path + " installed failed");
                        return;
                    } else {
                        return;
                    }
                }
            };
            executor.execute(task);
        }
        // shutdown lets queued tasks finish but accepts no new ones; a timeout is reported with
        // code -11 and the partial list is still returned.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(3, TimeUnit.MINUTES)) {
                HummingBird.get().getReporter();
                ErrorReporter.report(-11, "failed to load bundles");
            }
        } catch (InterruptedException e) {
            HummingBird.get().getReporter();
            ErrorReporter.report(-6, e.getMessage());
        }
        return installed;
    }

    /**
     * Runs only when the lock file installed.lock is acquired and the stored last_version is below
     * the current app version code, so the asset list is applied once per upgrade. An entry not
     * ending in SOURCE_SUFFIX aborts with IllegalArgumentException after the lock is released;
     * already installed entries are skipped.
     */
    public static void installFromConfig(Context cxt) {
        InstallLock lock = new InstallLock(HummingBird.getContext(), BundlePaths.getPluginDir(), "installed.lock");
        if (lock.tryLock()) {
            SharedPreferences sharedPreferences = cxt.getSharedPreferences("hummingbird", Context.MODE_MULTI_PROCESS);
            int lastVersion = sharedPreferences.getInt("last_version", 0);
            int versionCode = AppVersions.getVersionCode(cxt);
            if (lastVersion < versionCode) {
                List<String> cfgList = BundlePaths.readConfig(cxt, "hummingbird.cfg");
                // Without a readable config the update check still runs, but last_version is not
                // advanced, so the next call tries again.
                if (cfgList == null) {
                    lock.release();
                    HummingBird.get().checkUpdate(cxt, true);
                    return;
                }
                List<String> paths = new ArrayList();
                for (String name : cfgList) {
                    if (name.endsWith(BundlePaths.SOURCE_SUFFIX)) {
                        if (!BundlePaths.isInstalled(name)) {
                            paths.add(BundlePaths.ASSET_DIR + File.separator + name);
                        }
                    } else {
                        lock.release();
                        throw new IllegalArgumentException("hummingbird.cfg config is wrong " + name);
                    }
                }
                if (!paths.isEmpty()) {
                    // last_version is advanced only when the returned list is exactly as long as
                    // the list of paths; otherwise the next start repeats the pass, with already
                    // installed entries filtered out.
                    if (installBundles(paths).size() == paths.size()) {
                        sharedPreferences.edit().putInt("last_version", versionCode).commit();
                    }
                } else {
                    // With nothing left to install, the version is recorded straight away.
                    sharedPreferences.edit().putInt("last_version", versionCode).commit();
                }
                HummingBird.get().checkUpdate(cxt, true);
            }
        }
        lock.release();
    }

    /**
     * Returns true only for an existing file ending in STORED_SUFFIX that PackageManager can read
     * as an archive and whose dex is written to the dex directory under DEX_SUFFIX. A stale output
     * is deleted first, and a partial one is deleted when loading throws IOException.
     */
    private static boolean optimizeDexFile(File file) {
        boolean optimized = false;
        if (file.isFile() && file.getAbsolutePath().endsWith(BundlePaths.STORED_SUFFIX)) {
            File out = null;
            try {
                PackageInfo packageInfo = HummingBird.getContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (packageInfo != null) {
                    File dir = new File(BundlePaths.getDexDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String name = file.getName();
                    out = new File(dir, name.replace(BundlePaths.STORED_SUFFIX, BundlePaths.DEX_SUFFIX));
                    if (out.exists()) {
                        out.delete();
                    }
                    DexFile dexFile = DexFile.loadDex(file.getAbsolutePath(), out.getAbsolutePath(), 0);
                    dexFile.close();
                    optimized = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (out != null) {
                    out.delete();
                }
            }
        }
        return optimized;
    }

    /**
     * Returns 1 when the stored name is already installed or every step passes, and -1 otherwise;
     * each failure after the file is written deletes the stored file and reports a code. Holding
     * the lock from BundlePaths.lockFor for the stored name keeps two threads from installing the
     * same bundle at once, and the early return makes repeat calls cheap.
     */
    private static int installPlugin(String sourcePath, InputStream inputStream, String storedName, boolean verify) {
        List list;
        synchronized (BundlePaths.lockFor(storedName)) {
            try {
                if (BundlePaths.isInstalled(BundlePaths.toSourceName(storedName))) {
                    return 1;
                }
                list = StorageLocator.locate(HummingBird.getContext());
                StorageLocator.StorageEntry internalStorage = null;
                StorageLocator.StorageEntry systemStorage = null;
                int internalIndex = -1;
                // Walks the volumes from last to first, so when several share a type the earliest
                // one in the list is kept, and internalIndex points at it for removal.
                for (int size = list.size() - 1; size >= 0; size--) {
                    StorageLocator.StorageEntry entry = (StorageLocator.StorageEntry) list.get(size);
                    switch (entry.type) {
                        case SYSTEM:
                            systemStorage = entry;
                            break;
                        case INTERNAL:
                            internalIndex = size;
                            internalStorage = entry;
                            break;
                    }
                }
                // Internal storage that mirrors or is small next to the system partition is not counted
                if (internalStorage != null && systemStorage != null && internalStorage.totalSize == systemStorage.totalSize && internalStorage.usedSpace == systemStorage.usedSpace) {
                    list.remove(internalIndex);
                    internalStorage = null;
                }
                // After the mirror case has nulled internalStorage this test is skipped, so the
                // internal entry is removed at most once.
                if (internalStorage != null && systemStorage != null && internalStorage.totalSize < systemStorage.totalSize * 2L) {
                    list.remove(internalIndex);
                }
                long usedSpace = 0;
                if (list.size() > 0) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        usedSpace += ((StorageLocator.StorageEntry) it.next()).usedSpace;
                    }
                }
                // usedSpace is the sum over the volumes still in the list; below 5242880 the
                // install is refused with code -21 before anything is written.
                if (usedSpace < 5242880) {
                    HummingBird.get().getReporter();
                    ErrorReporter.report(-21, "usage space" + "：" + usedSpace);
                    return -1;
                }
                File outputFile = new File(BundlePaths.getPluginDir(), storedName);
                // The file is created only when absent, and bytes are written only when it is
                // empty, so an existing non-empty stored file is kept and the MD5 comparison below
                // then checks its old content against the new bytes.
                if (!outputFile.exists()) {
                    FileUtils.deleteFile(outputFile);
                    outputFile.createNewFile();
                }
                byte[] data = StreamUtils.readAll(inputStream);
                if (outputFile.length() <= 0) {
                    FileUtils.writeBytes(outputFile, data);
                }
                // A stored name with no dot, or whose only dot is its first character, is rejected
                // with IllegalArgumentException, which propagates since only IOException is
                // caught.
                if (outputFile.getName().lastIndexOf(".") <= 0) {
                    throw new IllegalArgumentException("illegal asset bundle name " + outputFile.getName());
                }
                // One digest is of the stream bytes and the other of the file as read back, so a
                // mismatch means the stored file differs from the source.
                String expectedMd5 = HexUtils.toHex(DigestUtils.digest("MD5", data));
                String storedMd5 = HexUtils.toHex(DigestUtils.digest("MD5",FileUtils.readBytes(outputFile)));
                if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.equals(storedMd5)) {
                    Log.e("HummingbirdInstaller", "installPlugin: check Md5 failed");
                    deleteRecursively(outputFile.getAbsolutePath());
                    HummingBird.get().getReporter();
                    ErrorReporter.report(-28, "name " + outputFile.getName() + ", " + storedMd5);
                    return -1;
                }
                // In release check mode the whole stored file must pass SignatureChecker.verify;
                // failure is reported with code -18.
                if (HummingBird.get().isReleaseEnvCheck()) {
                    new SignatureChecker(HummingBird.getContext());
                    if (!SignatureChecker.verify(outputFile)) {
                        deleteRecursively(outputFile.getAbsolutePath());
                        HummingBird.get().getReporter();
                        ErrorReporter.report(-18, storedName + " failed");
                        return -1;
                    }
                    Log.v("HummingbirdInstaller", "signature check success");
                }
                PluginFileValidator bundleFileVerifier = new PluginFileValidator();

                if (verify) {
                    // checkSignature results -20 and -19 are both reported as -20; any other
                    // result except 1 is reported with its own code.
                    int checkSign = bundleFileVerifier.checkSignature(sourcePath, storedName, outputFile.getAbsolutePath());
                    if (checkSign == -20 || checkSign == -19) {
                        deleteRecursively(outputFile.getAbsolutePath());
                        HummingBird.get().getReporter();
                        ErrorReporter.report(-20, storedName + " failed");
                        return -1;
                    } else if (checkSign != 1) {
                        deleteRecursively(outputFile.getAbsolutePath());
                        HummingBird.get().getReporter();
                        ErrorReporter.report(checkSign, storedName + " failed");
                        return -1;
                    }
                }

                int verifyPlugin = bundleFileVerifier.verifyPlugin(outputFile.getAbsolutePath());
                if (verifyPlugin != 1) {
                    // For a -17 result the source file is deleted too, unless the source is an
                    // asset path.
                    if (verifyPlugin == -17 && !sourcePath.startsWith(BundlePaths.ASSET_DIR)) {
                        deleteRecursively(sourcePath);
                    }
                    Log.v("HummingbirdInstaller", "installPlugin failed :" + verifyPlugin + " verifyPlugin:" + outputFile.getAbsolutePath());
                    deleteRecursively(outputFile.getAbsolutePath());
                    HummingBird.get().getReporter();
                    ErrorReporter.report(verifyPlugin, storedName + " failed");
                    return -1;
                } else if (!optimizeDexFile(outputFile)) {
                    Log.v("HummingbirdInstaller", "optApkDex failed:" + outputFile.getAbsolutePath());
                    deleteRecursively(outputFile.getAbsolutePath());
                    HummingBird.get().getReporter();
                    ErrorReporter.report(-7, storedName + " failed");
                    return -1;
                } else {
                    // Native libraries are extracted only when the manifest yields a package name;
                    // a zip that cannot be opened makes the method return -1 through the
                    // IOException catch, while failures on single entries are skipped inside
                    // extractNativeLibs.
                    String packageName = ManifestReader.getString(ManifestReader.openManifest(outputFile.getName()), "package", "");
                    if (!TextUtils.isEmpty(packageName)) {
                        extractNativeLibs(outputFile.getAbsolutePath(), BundlePaths.libDirFor(packageName));
                    }
                    Log.v("HummingbirdInstaller", "installPlugin: install success..");
                    return 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Registers a BundleSpec for the name and version just installed, then installs every spec
     * BundleStore returns for that name and gathers the stored names installed, depth first, since
     * each success recurses back here through installSpec.
     */
    private static ArrayList<String> collectBundles(int type, String name) {
        ArrayList<String> list = new ArrayList();
        BundleSpec item = new BundleSpec(type, null, name, null);
        BundleStore.addSpec(item);
        ArrayList<BundleSpec> itemList = BundleStore.findSpecs(name);
        if (itemList != null && itemList.size() > 0) {
            for (BundleSpec bundleItem : itemList) {
                ArrayList<String> installed = installSpec(bundleItem);
                if (installed.size() > 0) {
                    list.addAll(installed);
                }
            }
        }
        return list;
    }

    /**
     * Opens the spec's path as an asset or a file and installs it with verification; an open
     * failure is only printed and the null stream is passed on. Returns the spec's stored name
     * followed by those installed after it, or an empty list, and a -1 result is reported with
     * code -9.
     */
    private static ArrayList<String> installSpec(BundleSpec spec) {
        InputStream inputStream = null;
        if (spec.path.startsWith(BundlePaths.ASSET_DIR)) {
            try {
                inputStream = HummingBird.getContext().getAssets().open(spec.path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                inputStream = new FileInputStream(new File(spec.path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        int ret = installPlugin(spec.path, inputStream, spec.fileName, true);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        ArrayList<String> list = new ArrayList();
        if (ret == 1) {
            BundleName bundleName = new BundleName(spec.fileName);
            list.add(spec.fileName);
            list.addAll(collectBundles(bundleName.getVersion(), bundleName.getName()));
            HummingBird.get().getReporter();
        } else if (ret == -1) {
            HummingBird.get().getReporter();
            ErrorReporter.report(-9, spec.fileName);
        }
        return list;
    }

    /**
     * Returns -1 for an empty name, a name outside ASSET_DIR, an asset that cannot be opened, or a
     * lock that is not acquired; otherwise the installPlugin result. The stored name swaps
     * SOURCE_SUFFIX for STORED_SUFFIX in the part after the first separator, e.g. a/b/c gives b/c,
     * and InstallTracker records start before and end only after success.
     */
    public static int installFromAssets(String name, boolean verify) {
        int ret = -1;
        if (!(TextUtils.isEmpty(name) || !name.startsWith(BundlePaths.ASSET_DIR)) ) {
            try {
                InputStream is = HummingBird.getContext().getAssets().open(name);

                String sourceName = name.substring(name.indexOf(File.separator) + 1);
                String pureName = sourceName.replace(BundlePaths.SOURCE_SUFFIX, BundlePaths.STORED_SUFFIX);
                InstallTracker.track(sourceName, InstallTracker.LoadStage.start);

                // A separate lock file per stored name in the plugin directory guards the install,
                // on top of the in-process lock inside installPlugin.
                InstallLock lock = new InstallLock(HummingBird.getContext(), BundlePaths.getPluginDir(), pureName + ".lock");

                if (lock.tryLock()) {
                    ret = installPlugin(name, is, pureName, verify);
                }
                lock.release();
                is.close();
                if (ret == 1) {
                    InstallTracker.track(sourceName, InstallTracker.LoadStage.end);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * In release check mode a file is accepted only when an ignore_md5 file sits in its directory
     * or its MD5 equals the md5 string saved in the SharedPreferences named after the bundle plus
     * _UP; otherwise it returns -1 untouched. On success the source file is deleted, as its
     * content now lives in the plugin directory.
     */
    public static int installFile(String path) {
        int ret = -1;
        File file = new File(path);
        boolean checkMd5 = false;
        if (HummingBird.get().isReleaseEnvCheck()) {
            if (file.exists()) {

                File ignoreMd5File = new File(file.getParentFile(), "ignore_md5");

                if (ignoreMd5File.isFile()) {
                    Log.e("HummingbirdInstaller", "checkFileMd5 ignored");
                    checkMd5 = true;
                } else {
                    String name = file.getName();
                    int lastIndex = name.lastIndexOf("_");
                    if (lastIndex > 0) {
                        // The bundle name is the file name up to its last underscore; a file name
                        // holds no separator, so lastIndexOf gives -1 and the substring starts at
                        // 0, e.g. demo_3 gives demo.
                        name = name.substring(name.lastIndexOf(File.separator) + 1, lastIndex);
                        SharedPreferences sp = HummingBird.getContext().getSharedPreferences(name + "_UP", Context.MODE_PRIVATE);
                        String md5 = sp.getString("md5", "");
                        if (!TextUtils.isEmpty(md5) && md5.equals(HexUtils.toHex(DigestUtils.digestFile("MD5", file)))) {
                            checkMd5 = true;
                        }
                    }
                }
            }
            // Also reached when the file does not exist, which therefore returns -1 in release
            // check mode.
            if (!checkMd5) {
                return -1;
            }
        }
        InstallTracker.track(file.getName(), InstallTracker.LoadStage.start);
        String storedName = file.getName().replace(BundlePaths.SOURCE_SUFFIX, BundlePaths.STORED_SUFFIX);
        // The try-with-resources closes the stream, and an open or read IOException leaves ret at
        // -1.
        try (InputStream in = new FileInputStream(file)) {
            ret = installPlugin(path, in, storedName, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ret == 1) {
            deleteRecursively(path);
            InstallTracker.track(file.getName(), InstallTracker.LoadStage.end);
        }
        return ret;
    }

    /**
     * Expects the stored file name to contain STORED_SUFFIX, since the base name is cut at its
     * last occurrence. Removes the plugin from the launcher map first, then deletes its dex file,
     * its native library directory and every dex-directory entry named base name plus a dot and
     * anything after, and finally clears the PluginCache record for its name and version.
     */
    public static void uninstallBundle(String path) {
        File bundleFile = new File(path);
        BundleName bundleName = new BundleName(bundleFile.getName());
        ApkPluginLauncher.removePlugin(bundleName.getName());
        deleteRecursively(BundlePaths.dexPathFor(bundleFile.getName()));
        deleteRecursively(BundlePaths.libDirFor(bundleName.getName()));
        File[] listFiles = new File(BundlePaths.getDexDir()).listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                String baseName = bundleFile.getName();
                baseName = baseName.substring(0, baseName.lastIndexOf(BundlePaths.STORED_SUFFIX));
                if (file.getName().startsWith(baseName + ".")) {
                    deleteRecursively(file.getAbsolutePath());
                }
            }
        }
        PluginCache.clearCache(bundleName.getName(), bundleName.getVersion());
    }

    /**
     * Deletes children before the directory itself, since File.delete fails on a non-empty
     * directory; returns whether the top-level delete succeeded, so a missing path gives false.
     */
    private static boolean deleteRecursively(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    deleteRecursively(listFiles[i].getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    /**
     * Compares canonical paths so that .. segments or links in an entry name cannot place the file
     * outside the directory; a separator is appended to the base only when the given dirPath ended
     * with one.
     */
    private static boolean isWithinDir(File file, String dirPath) throws IOException {
        String base = new File(dirPath).getCanonicalPath();
        if (dirPath.endsWith(File.separator) && !base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies every .so entry to targetDirPath followed by the entry's full name, so the zip's
     * inner folders are kept under the target. A failure on one entry closes its streams and moves
     * on to the next; only a Throwable that is not an Exception is rethrown.
     */
    private static void extractNativeLibs(String filePath, String targetDirPath) throws IOException {
        ZipFile file = new ZipFile(filePath);
        Enumeration<? extends ZipEntry> entries = file.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry != null && entry.getName().endsWith(".so")) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = file.getInputStream(entry);
                    // The target path is plain concatenation, so targetDirPath must end with a
                    // separator to act as a directory.
                    String outputFile = targetDirPath + entry.getName();
                    File targetFile = new File(outputFile);
                    if (!isWithinDir(targetFile, targetDirPath)) {
                        throw new IOException("entry outside target dir: " + entry.getName());
                    }
                    if (!targetFile.exists()) {
                        targetFile.getParentFile().mkdirs();
                        targetFile.createNewFile();
                    }
                    fileOutputStream = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    continue;
                } catch (Throwable t) {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    throw t;
                }
                fileOutputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        file.close();
    }
}
