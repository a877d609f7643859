/*
 * Checks the MobPowerNative, InnerBanner and BatNative adapters against responses registered per
 * unit or spot id in DefaultAdLoader.RESPONSES, InneractiveAdSpotManager.RESPONSES and
 * BatSdk.RESPONSES. A local HTTP server records image fetches, so eager preloading shows up in
 * hits. Each adapter reports to Heard, which keeps only the first ad of a success. The tests cover
 * successful loads and view binding, error-code mapping, timeouts reached by advancing the
 * Robolectric main looper, and destroy cancelling a pending timeout.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static unnamed.Waits.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BaseNativeAd;
import unnamed.BatAd;
import unnamed.BatSdk;
import unnamed.DefaultAdLoader;
import unnamed.ErrorCode;
import unnamed.NativeAdRequester;
import unnamed.NativeAdapter;
import unnamed.NativeError;
import unnamed.NativeViewHolder;
import unnamed.RequestParameter;
import unnamed.bju;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    /**
     * Body returned for every request, so image fetches receive real PNG bytes.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    /**
     * Stores only ads.get(0), so a success with an empty list would throw
     * IndexOutOfBoundsException here instead of recording an entry.
     */
    static final class Heard implements NativeAdapter.LoadListener {
        final List<Object> results = new ArrayList<>();

        public void onLoadFailed(ErrorCode errorCode) {
            results.add(errorCode);
        }

        public void onLoadSuccess(List<? extends BaseNativeAd> ads) {
            results.add(ads.get(0));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a 200 with the PNG bytes and no Content-Type header; only the path is
        // recorded.
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PNG);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }


    /**
     * lazyLoadImage is always the opposite of the two eager image flags: true means both images
     * load during the request, false means both are deferred. Weight 1 and expire time 60 are
     * fixed.
     */
    private static Map<String, Object> extras(String unit, boolean images) {
        RequestParameter params = new RequestParameter();
        params.unitId = unit;
        params.placementId = "p";
        params.loadMainImage = images;
        params.loadIconImage = images;
        params.lazyLoadImage = !images;
        Map<String, Object> extras = new HashMap<>();
        extras.put("request_paramters", params);
        extras.put("network_weight", 1f);
        extras.put("key_native_expire_time", 60L);
        return extras;
    }

    /**
     * With urls false both image URLs are null, which the no-URL case relies on to get
     * IMAGE_URL_EMPTY. Otherwise they point at the server under /main/ or /icon/ followed by the
     * name.
     */
    private bju mobPowerAd(String name, boolean urls) {
        bju ad = new bju();
        ad.title = name;
        ad.imageUrl = urls ? base + "/main/" + name : null;
        ad.iconUrl = urls ? base + "/icon/" + name : null;
        return ad;
    }

    /**
     * Calls init before load, the same order every MobPowerNative test here uses. Results may
     * still be empty when this returns, so callers wait.
     */
    private Heard loadMobPower(String unit, boolean images) {
        MobPowerNative adapter = new MobPowerNative();
        adapter.init(activity);
        Heard heard = new Heard();
        adapter.load(activity, heard, extras(unit, images));
        return heard;
    }

    @Test
    public void mobPowerLoadsPrefetchesAndReportsClick() throws Exception {
        // Unit mp-load answers with one ad. With images on, both its main and icon URLs must
        // already have been fetched once success is reported.
        DefaultAdLoader.RESPONSES.put("mp-load", Collections.singletonList(mobPowerAd("a", true)));
        Heard heard = loadMobPower("mp-load", true);
        waitFor(() -> !heard.results.isEmpty());
        BaseNativeAd ad = (BaseNativeAd) heard.results.get(0);
        assertEquals("a", ad.title);
        assertTrue(hits.containsAll(Arrays.asList("/main/a", "/icon/a")));

        List<String> events = new ArrayList<>();
        ad.interactionListener = new BaseNativeAd.InteractionListener() {
            public void onImpressed(BaseNativeAd a) { events.add("impressed"); }
            public void onClicked(BaseNativeAd a) { events.add("clicked"); }
        };
        FrameLayout main = new FrameLayout(activity);
        TextView title = new TextView(activity);
        main.addView(title);
        activity.setContentView(main);
        NativeViewHolder holder = new NativeViewHolder();
        holder.mainView = main;
        holder.titleView = title;
        // After prepare and an idle, clicking the title, which is a child of the main view, must
        // register as a click on the ad. The impression must come first, and both events must also
        // be logged under EventLogger.
        ad.prepare(holder);
        shadowOf(Looper.getMainLooper()).idle();
        title.performClick();
        assertEquals(Arrays.asList("impressed", "clicked"), events);
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(l -> l.msg.startsWith("ad_click")));
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(l -> l.msg.startsWith("ad_impression")));
    }

    @Test
    public void mobPowerServesAFullCacheAtOnceWithLazyImages() {
        // An ad put straight into the primary cache for mp-cache is served with no wait and
        // removed from the cache. A second requester built for the same unit sees that same cache,
        // which is how the test sees it emptied. With lazyLoadImage set, nothing is fetched and
        // hits stays empty.
        new NativeAdRequester(activity, "mp-cache").manager.adCache.primaryCache.add(mobPowerAd("cached", true));
        MobPowerNative adapter = new MobPowerNative();
        adapter.init(activity);
        Heard heard = new Heard();
        Map<String, Object> extras = extras("mp-cache", true);
        ((RequestParameter) extras.get("request_paramters")).lazyLoadImage = true;
        adapter.load(activity, heard, extras);
        assertEquals("cached", ((BaseNativeAd) heard.results.get(0)).title);
        assertTrue(hits.isEmpty());
        assertTrue(new NativeAdRequester(activity, "mp-cache").manager.adCache.primaryCache.isEmpty());
    }

    @Test
    public void mobPowerMapsErrorsEmptyUrlsAndTimeout() throws Exception {
        // Error code 2 maps to CONNECTION_ERROR and 3 to SERVER_ERROR. For the null row nothing is
        // registered for unit mp-errnull, which yields UNSPECIFIED.
        Object[][] cases = {{2, ErrorCode.CONNECTION_ERROR}, {3, ErrorCode.SERVER_ERROR}, {null, ErrorCode.UNSPECIFIED}};
        for (Object[] c : cases) {
            String unit = "mp-err" + c[0];
            if (c[0] != null) {
                NativeError error = new NativeError();
                error.code = (Integer) c[0];
                DefaultAdLoader.RESPONSES.put(unit, error);
            }
            Heard heard = loadMobPower(unit, false);
            waitFor(() -> !heard.results.isEmpty());
            assertEquals(Collections.singletonList(c[1]), heard.results);
        }
        // An ad without image URLs fails with IMAGE_URL_EMPTY when eager image loading is asked
        // for.
        DefaultAdLoader.RESPONSES.put("mp-nourl", Collections.singletonList(mobPowerAd("n", false)));
        Heard noUrl = loadMobPower("mp-nourl", true);
        waitFor(() -> !noUrl.results.isEmpty());
        assertEquals(Collections.singletonList(ErrorCode.IMAGE_URL_EMPTY), noUrl.results);

        // With SILENCE registered no result is delivered, so after 16 s of looper time the
        // adapter's own timeout reports NETWORK_TIMEOUT.
        DefaultAdLoader.RESPONSES.put("mp-silent", DefaultAdLoader.SILENCE);
        Heard silent = loadMobPower("mp-silent", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Collections.singletonList(ErrorCode.NETWORK_TIMEOUT), silent.results);
    }

    @Test
    public void mobPowerDestroyStopsAPendingTimeout() {
        // Same silent unit, but the private loader field is read by reflection and destroyed
        // before time moves. Sixteen seconds then pass without any callback, not even
        // NETWORK_TIMEOUT.
        DefaultAdLoader.RESPONSES.put("mp-destroy", DefaultAdLoader.SILENCE);
        MobPowerNative adapter = new MobPowerNative();
        adapter.init(activity);
        Heard heard = new Heard();
        adapter.load(activity, heard, extras("mp-destroy", false));
        java.lang.reflect.Field field;
        try {
            field = MobPowerNative.class.getDeclaredField("loader");
            field.setAccessible(true);
            ((BaseNativeAd) field.get(adapter)).destroy();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(heard.results.isEmpty());
    }

    /**
     * Sets a 5000 ms timeout and idles the main looper once, so a spot that answers at once has
     * already reported when this returns.
     */
    private Heard loadBanner(String spot) {
        Map<String, Object> extras = extras(spot, false);
        ((RequestParameter) extras.get("request_paramters")).timeout = 5000;
        Heard heard = new Heard();
        new InnerBanner().load(activity, heard, extras);
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void innerBannerLoadsAndBindsIntoAFrameLayout() {
        // The spot answers with the banner text. prepare must add the banner as the first child of
        // bannerContainer, which here is the same layout as mainView. A click on it reports the
        // impression and then the click, and destroy removes the view again.
        InneractiveAdSpotManager.RESPONSES.put("spot", "Banner text");
        BaseNativeAd ad = (BaseNativeAd) loadBanner("spot").results.get(0);
        assertTrue(ad.isBanner());
        List<String> events = new ArrayList<>();
        ad.interactionListener = new BaseNativeAd.InteractionListener() {
            public void onImpressed(BaseNativeAd a) { events.add("impressed"); }
            public void onClicked(BaseNativeAd a) { events.add("clicked"); }
        };
        FrameLayout container = new FrameLayout(activity);
        NativeViewHolder holder = new NativeViewHolder();
        holder.mainView = container;
        holder.bannerContainer = container;
        ad.prepare(holder);
        TextView banner = (TextView) container.getChildAt(0);
        assertEquals("Banner text", banner.getText().toString());
        banner.performClick();
        assertEquals(Arrays.asList("impressed", "clicked"), events);
        ad.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void innerBannerMapsFailedRequests() {
        // Indexed by InneractiveErrorCode ordinal, so it must keep the enum's order and length.
        // The enum name is the assertion message, so a failure shows which code mapped wrongly.
        ErrorCode[] expected = {ErrorCode.NETWORK_NO_FILL, ErrorCode.SERVER_ERROR, ErrorCode.SERVER_ERROR,
                ErrorCode.SDK_INTERNAL_ERROR, ErrorCode.LOADER_CANCEL, ErrorCode.CONNECTION_ERROR,
                ErrorCode.NETWORK_TIMEOUT, ErrorCode.NETWORK_TIMEOUT, ErrorCode.UNKNOWN_APP_ID, ErrorCode.UNSPECIFIED};
        for (InneractiveErrorCode code : InneractiveErrorCode.values()) {
            InneractiveAdSpotManager.RESPONSES.put("fail" + code, code);
            assertEquals(code.name(), Collections.singletonList(expected[code.ordinal()]), loadBanner("fail" + code).results);
        }
    }

    @Test
    public void innerBannerDestroyStopsAPendingTimeout() throws ReflectiveOperationException {
        // Six seconds of looper time passes the 5000 ms timeout. Because the private loader was
        // destroyed first, no callback may arrive.
        InneractiveAdSpotManager.RESPONSES.put("banner-destroy", InneractiveAdSpotManager.SILENCE);
        InnerBanner adapter = new InnerBanner();
        Heard heard = new Heard();
        Map<String, Object> extras = extras("banner-destroy", false);
        ((RequestParameter) extras.get("request_paramters")).timeout = 5000;
        adapter.load(activity, heard, extras);
        java.lang.reflect.Field field = InnerBanner.class.getDeclaredField("loader");
        field.setAccessible(true);
        ((BaseNativeAd) field.get(adapter)).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(heard.results.isEmpty());
    }

    @Test
    public void batLoadsAnAdAndTimesOutOnce() {
        BatAd served = new BatAd();
        served.title = "Bat";
        BatSdk.RESPONSES.put("bat", served);
        Heard heard = new Heard();
        new BatNative().load(activity, heard, extras("bat", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("Bat", ((BaseNativeAd) heard.results.get(0)).title);
        assertEquals(1, heard.results.size());

        BatSdk.RESPONSES.put("bat-silent", BatSdk.SILENCE);
        Heard silent = new Heard();
        new BatNative().load(activity, silent, extras("bat-silent", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(Collections.singletonList(ErrorCode.NETWORK_TIMEOUT), silent.results);

        Heard invalid = new Heard();
        new BatNative().load(activity, invalid, extras("", false));
        assertEquals(Collections.singletonList(ErrorCode.NETWORK_INVALID_PARAMETER), invalid.results);
    }
}
