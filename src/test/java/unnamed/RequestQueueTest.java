package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String url;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private String fetch(RequestQueue queue) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        queue.add(new StringRequest(url, result::set, error -> result.set("error " + error)));
        return await(result);
    }

    @Test
    public void cachedQueueServesSecondRequestFromDiskCache() throws Exception {
        RequestQueue queue = new CachedRequestQueue(context, "test.cache", 1024 * 1024, null).getRequestQueue();
        assertEquals("hello /data", fetch(queue));
        assertEquals("hello /data", fetch(queue));
        assertEquals(1, hits.get());
    }

    @Test
    public void externalQueueCachesUnderExternalRoot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RequestQueue queue = new ExternalCachedRequestQueue(context, "ext", 1024, "images/cache").getRequestQueue();
        assertEquals("hello /data", fetch(queue));
        assertEquals("hello /data", fetch(queue));
        assertEquals(1, hits.get());
        File dir = new File(Environment.getExternalStorageDirectory(),
                "." + FileHelper.buildDirName(context, "images/cache"));
        assertTrue(dir.isDirectory());
        assertTrue(dir.list().length > 0);
    }

    @Test
    public void timedRequestGetsItsTimesWritten() throws Exception {
        RequestQueue queue = new CachedRequestQueue(context, "timed", 1024 * 1024, null).getRequestQueue();
        AtomicReference<String> result = new AtomicReference<>();
        TimedRequest<String> request = new TimedRequest<String>() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                result.set(response);
            }
        };
        long before = System.currentTimeMillis();
        queue.add(request);
        assertEquals("hello /data", await(result));
        assertTrue(request.addedTime >= before);
        assertTrue(request.startTime >= request.addedTime);
        assertTrue(request.elapsedTime >= 0 && request.elapsedTime < 10_000);
    }

    @Test
    public void nullCacheFromBaseCreateCacheGivesNoQueue() {
        assertEquals(null, new CachedRequestQueue(context, "", -1, "some/path").getRequestQueue());
    }
}
