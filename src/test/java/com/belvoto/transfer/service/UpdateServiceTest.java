/*
 * Runs UpdateService against a local HTTP server that answers /version with a JSON offer and every
 * other path with fixed APK bytes. The offer carries the version number under test and a download
 * URL on the same server. Before each test, update_url is pointed at the server. runCheck then
 * starts the service and pumps the main looper until the service stops itself. Each test checks
 * the downloaded file, the latest toast and the paths the server saw.
 */
package com.belvoto.transfer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ameliorate.fm.R;
import com.nox.data.NoxInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConfigStore;
import unnamed.DownloadTask;
import unnamed.GlobalHolder;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Body served for every path other than /version; the newer-version test compares the
     * downloaded file with it byte for byte.
     */
    private static final byte[] APK = "new version".getBytes(StandardCharsets.UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread, hence volatile.
     */
    private volatile int offeredVersion;
    /**
     * Copy-on-write because the server thread appends while the test thread later reads the whole
     * list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void serveUpdates() throws Exception {
        // The app builds GlobalHolder once on its one application; each test has a new one.
        Field holder = GlobalHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        // Nulling the static field makes the next GlobalHolder use build a fresh holder on this
        // test's application.
        holder.set(null, null);
        // Port 0 lets the system pick a free port, which is read back through getAddress for both
        // the settings URL and the download URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            String root = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] body = exchange.getRequestURI().getPath().equals("/version")
                    ? ("{\"versionCode\":" + offeredVersion + ",\"url\":\"" + root + "/app.apk\"}").getBytes(StandardCharsets.UTF_8)
                    : APK;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        PrefsHelper.putString(app, ConfigStore.FILE, "update_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/version");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Sets the offered version and a NoxInfo with the same version code, so that
     * DownloadTask.target yields the path a download of that version lands at, computed before the
     * service runs.
     */
    private File runCheck(int version) throws Exception {
        offeredVersion = version;
        NoxInfo info = new NoxInfo();
        info.versionCode = version;
        File target = DownloadTask.target(app, info);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        // Idles the main looper so callbacks posted to it run, sleeping 20 ms between passes. It
        // gives up after ten seconds, and the assertion then fails if the service never stopped
        // itself.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && !shadowOf(service).isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        return target;
    }

    @Test
    public void newerVersionIsAnnouncedAndDownloaded() throws Exception {
        // Offering version 2 must show the start-download toast and leave the served bytes in the
        // target file.
        File apk = runCheck(2);
        assertEquals(app.getString(R.string.nox_start_download_toast), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionIsLeftAlone() throws Exception {
        // Offering version 1 leaves no file and no toast, and the server sees only the /version
        // request, so no download was attempted.
        assertFalse(runCheck(1).exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("/version"), requested);
    }
}
