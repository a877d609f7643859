/*
 * Drives the AtheneNative adapter under Robolectric. Offers are pushed into the shared
 * AtheneOfferStore service and the adapter is asked to load them, while a local HTTP server
 * records every tracking and image URL it fetches. Every offer's URLs point at that server, so
 * hits shows which images were preloaded and which impression and click trackers fired. Heard
 * collects listener callbacks in arrival order. Tests either wait for an asynchronous result with
 * waitFor or advance the main looper by hand to cross the load timeout. Some tests skip
 * loadNativeAds and feed offer lists straight into handleOffers to check paging, index wrap-around
 * and offer age.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static unnamed.Waits.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AdIndexStore;
import unnamed.AtheneCreative;
import unnamed.AtheneOffer;
import unnamed.AtheneOfferStore;
import unnamed.BaseNativeAd;
import unnamed.BaseNativeAdapter;
import unnamed.ErrorCode;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;
import unnamed.dao;

@RunWith(RobolectricTestRunner.class)
public class AtheneNativeTest {
    /**
     * PNG bytes sent as the body of every response, so any image preload gets a decodable image
     * whatever path it asks for.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    /**
     * Its application context is what the adapter and the offer store receive.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Context context = activity.getApplicationContext();
    private HttpServer server;
    private String base;
    /**
     * Request paths in arrival order. Copy-on-write because the server's handler thread appends
     * while the test thread reads.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Opened at most once per test, by the timeout test or by tearDown, so a held request thread
     * never outlives the test by the full ten seconds.
     */
    private final CountDownLatch imageGate = new CountDownLatch(1);
    /**
     * Volatile because the test thread writes it and the server's request thread reads it. While
     * true, every response waits on imageGate before it is sent.
     */
    private volatile boolean holdImages;

    /** What a listener heard, in order. */
    static final class Heard implements BaseNativeAdapter.LoadListener {
        /**
         * Holds an ErrorCode for a failure or the ad list for a success, so tests can check both
         * the kind and the number of callbacks; a second callback from one load shows up as a
         * second entry.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onLoadFailed(ErrorCode errorCode) {
            results.add(errorCode);
        }

        @Override
        public void onLoaded(List<? extends BaseNativeAd> ads) {
            results.add(ads);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. base is read from the bound address after
        // start, so every URL built by offer targets this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path. It records the path first, so a request still held at the
        // gate already counts as a hit.
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            if (holdImages) {
                try {
                    // Bounded to ten seconds so that a gate nobody opens cannot block the server
                    // thread forever.
                    imageGate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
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
        // Opening the gate before stopping lets any request thread still blocked in the handler
        // run to completion.
        imageGate.countDown();
        server.stop(0);
    }


    /**
     * Builds an offer whose impression, two click-tracker, main-image and icon URLs all carry the
     * id in their path, so a hit such as /clk2/track0 names both the tracker and the offer. For id
     * one0 the title is Title one0 and the package is com.example.one0.
     */
    private AtheneOffer offer(String id) {
        AtheneOffer offer = new AtheneOffer();
        offer.id = id;
        offer.packageName = "com.example." + id;
        offer.impressionUrls = Collections.singletonList(base + "/imp/" + id);
        offer.clickTrackingUrls = Arrays.asList(base + "/clk/" + id, base + "/clk2/" + id);
        AtheneCreative creative = new AtheneCreative();
        creative.title = "Title " + id;
        creative.description = "Text " + id;
        creative.callToAction = "Install";
        creative.imageUrl = base + "/main/" + id + ".png";
        creative.icons = Collections.singletonList(new AtheneCreative.Icon(base + "/icon/" + id + ".png"));
        offer.creatives = Collections.singletonList(creative);
        return offer;
    }

    /**
     * Creates count offers named placement plus index, for example many0 to many4 for count 5, and
     * hands them to the store's service for that placement. ensureService is called before service
     * is read.
     */
    private List<AtheneOffer> serve(String placement, int count) {
        List<AtheneOffer> offers = new ArrayList<>();
        for (int i = 0; i < count; i++) offers.add(offer(placement + i));
        AtheneOfferStore store = AtheneOfferStore.getInstance(context);
        store.ensureService();
        store.service.serve(placement, offers);
        return offers;
    }

    /**
     * Both preload flags follow one argument, so a load fetches either both the icon and the main
     * image or neither. The unit id and request key are fixed.
     */
    private static RequestParameters params(String placement, int count, boolean preload) {
        RequestParameters params = new RequestParameters();
        params.placementId = placement;
        params.adUnitId = "unit";
        params.requestKey = "key";
        params.adCount = count;
        params.preloadIconImage = preload;
        params.preloadMainImage = preload;
        return params;
    }

    /**
     * The adapter reads its inputs from these keys, spelled exactly as here, including
     * request_paramters. The weight of 1.5 is later compared with ad.weight.
     */
    private static Map<String, Object> extras(RequestParameters params) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("request_paramters", params);
        extras.put("network_weight", 1.5f);
        extras.put("key_native_expire_time", 30L);
        return extras;
    }

    /**
     * loadNativeAds may answer asynchronously, so this returns only once the listener has recorded
     * at least one callback, whether success or failure.
     */
    private Heard load(AtheneNative adapter, RequestParameters params) throws InterruptedException {
        Heard heard = new Heard();
        adapter.loadNativeAds(context, heard, extras(params));
        waitFor(() -> !heard.results.isEmpty());
        return heard;
    }

    @SuppressWarnings("unchecked")
    private static List<BaseNativeAd> ads(Heard heard) {
        assertEquals(1, heard.results.size());
        return (List<BaseNativeAd>) heard.results.get(0);
    }

    @Test
    public void loadsOneAdWithImagesAndSeveralAdsOfAPlacement() throws Exception {
        // Two offers for placement one. The first load preloads both images of one0 and logs an
        // ad_image_load stat. A second load on a new adapter returns one1, so the read position
        // survives across adapter instances.
        serve("one", 2);
        BaseNativeAd ad = ads(load(new AtheneNative(), params("one", 1, true))).get(0);
        assertEquals("Title one0", ad.title);
        assertEquals("Text one0", ad.text);
        assertEquals("Install", ad.callToAction);
        assertEquals(base + "/icon/one0.png", ad.iconImage.url);
        assertTrue(hits.contains("/icon/one0.png") && hits.contains("/main/one0.png"));
        assertEquals("one", ad.extras.get("placement_id"));
        assertEquals("com.example.one0", ad.extras.get("athene_package_name"));
        assertEquals(1.5f, ad.weight, 0f);
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream().anyMatch(l -> l.msg.contains("ad_image_load")));
        assertEquals("Title one1", ads(load(new AtheneNative(), params("one", 1, true))).get(0).title);

        // Five offers read two at a time: many0 and many1 first, then many2 and many3. The third
        // load begins again at many0.
        serve("many", 5);
        List<BaseNativeAd> page = ads(load(new AtheneNative(), params("many", 2, false)));
        assertEquals(Arrays.asList("many0", "many1"), Arrays.asList(page.get(0).adId, page.get(1).adId));
        page = ads(load(new AtheneNative(), params("many", 2, false)));
        assertEquals(Arrays.asList("many2", "many3"), Arrays.asList(page.get(0).adId, page.get(1).adId));
        page = ads(load(new AtheneNative(), params("many", 2, false)));
        assertEquals("many0", page.get(0).adId);
    }

    @Test
    public void preparedAdReportsImpressionAndClick() throws Exception {
        serve("track", 1);
        BaseNativeAd ad = ads(load(new AtheneNative(), params("track", 1, false))).get(0);
        List<String> heard = new ArrayList<>();
        ad.interactionListener = new BaseNativeAd.InteractionListener() {
            public void onImpressed(BaseNativeAd a) { heard.add("impressed"); }
            public void onClicked(BaseNativeAd a) { heard.add("clicked"); }
        };
        // The title lives inside main, and main becomes the activity content. Idling the main
        // looper after prepare runs any posted impression work before the click, and the expected
        // order impressed then clicked depends on that.
        FrameLayout main = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setText(ad.title);
        main.addView(title);
        activity.setContentView(main);
        NativeViewHolder holder = new NativeViewHolder();
        holder.mainView = main;
        holder.titleView = title;
        ad.prepare(holder);
        shadowOf(Looper.getMainLooper()).idle();
        main.performClick();
        // The impression URL plus the two click trackers make three requests. They arrive from
        // other threads, so the test waits for them before asserting.
        waitFor(() -> hits.size() >= 3);
        assertEquals(Arrays.asList("impressed", "clicked"), heard);
        assertTrue(hits.containsAll(Arrays.asList("/imp/track0", "/clk/track0", "/clk2/track0")));
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream().anyMatch(l -> l.msg.startsWith("ad_show")));
    }

    @Test
    public void missingOrEmptyParametersFail() {
        Heard heard = new Heard();
        new AtheneNative().loadNativeAds(context, heard, new HashMap<>());
        new AtheneNative().loadNativeAds(context, heard, extras(params("", 1, false)));
        new AtheneNative().loadNativeAds(context, heard, extras(null));
        assertEquals(Arrays.asList(ErrorCode.UNSPECIFIED, ErrorCode.NETWORK_INVALID_PARAMETER,
                ErrorCode.NETWORK_INVALID_PARAMETER), heard.results);
    }

    /**
     * Fills the adapter's fields directly so that handleOffers can be driven without
     * loadNativeAds.
     */
    private AtheneNative adapterFor(String placement, int count, Heard heard) {
        AtheneNative adapter = new AtheneNative();
        adapter.context = context;
        adapter.requestParams = params(placement, count, false);
        adapter.adCount = count;
        adapter.listener = heard;
        return adapter;
    }

    /**
     * Builds a dao of count offers that share one validSeconds and carry loadTime in milliseconds;
     * the age test varies these two values.
     */
    private dao list(String placement, int count, long loadTime, long validSeconds) {
        dao list = new dao();
        list.items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AtheneOffer offer = offer(placement + i);
            offer.validSeconds = validSeconds;
            list.items.add(offer);
        }
        list.loadTime = loadTime;
        return list;
    }

    @Test
    public void pageStopsAtTheEndAndIndexWraps() {
        Heard heard = new Heard();
        AtheneNative adapter = adapterFor("page", 4, heard);
        adapter.saveCurrentIndex(3);
        adapter.handleOffers(list("page", 5, System.currentTimeMillis(), 0));
        List<BaseNativeAd> page = ads(heard);
        assertEquals(Arrays.asList("page3", "page4"), Arrays.asList(page.get(0).adId, page.get(1).adId));
        assertEquals(5, AdIndexStore.getInstance().indexes.get("page").intValue());

        Heard again = new Heard();
        adapter.listener = again;
        adapter.handleOffers(list("page", 5, System.currentTimeMillis(), 0));
        assertEquals("page0", ads(again).get(0).adId);
    }

    @Test
    public void offerAgeIsChecked() {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // Each row holds loadTime, validSeconds and the expected error, or null for success. 700 s
        // old with a 600 s lifetime fails, while 500 s old passes. Four days old fails although
        // 1,000,000 s (about 11.6 days) has not run out. A load time one day in the future fails.
        // Four days old with validSeconds 0 passes.
        Object[][] cases = {
                {now - 700_000, 600L, ErrorCode.NETWORK_RETURN_NULL_RESULT},
                {now - 500_000, 600L, null},
                {now - 4 * day, 1_000_000L, ErrorCode.NETWORK_RETURN_NULL_RESULT},
                {now + day, 600L, ErrorCode.NETWORK_RETURN_NULL_RESULT},
                {now - 4 * day, 0L, null}};
        int n = 0;
        for (Object[] c : cases) {
            Heard heard = new Heard();
            // Each case gets its own placement, age0 to age4, so an index saved by one case cannot
            // shift which offer another case receives.
            adapterFor("age" + n++, 1, heard).handleOffers(list("age", 1, (Long) c[0], (Long) c[1]));
            assertEquals(1, heard.results.size());
            if (c[2] == null) {
                assertTrue(heard.results.get(0) instanceof List);
            } else {
                assertEquals(c[2], heard.results.get(0));
            }
        }
    }

    @Test
    public void timeoutCallsBackOnceAndLateResultIsReportedAsTimeout() throws Exception {
        serve("slow", 1);
        // Holding every response keeps the image preload from finishing, so only the timeout can
        // end this load.
        holdImages = true;
        Heard heard = new Heard();
        AtheneNative adapter = new AtheneNative();
        adapter.loadNativeAds(context, heard, extras(params("slow", 1, true)));
        // Waits until the first image request has reached the server, so the load is really in
        // flight before time is advanced.
        waitFor(() -> !hits.isEmpty());
        // Sixteen seconds of main-looper time passes the adapter's load timeout, which must report
        // NETWORK_TIMEOUT exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Collections.singletonList(ErrorCode.NETWORK_TIMEOUT), heard.results);
        // Releasing the gate lets the preload finish late. The sleep gives the server and loader
        // threads time to deliver, and the idle runs anything they posted. The listener must still
        // hold only the timeout, and the adapter's listener field is null by now.
        imageGate.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.results.size());
        assertNull(adapter.listener);

        ShadowLog.clear();
        // A result arriving after the timeout, here a null list, reaches no listener; it is logged
        // to StatsReporter, and the test checks the result and internal_error fields of that first
        // log entry.
        adapter.handleOffers(null);
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").get(0).msg
                .contains("result=1002, internal_error=1003"));
    }
}
