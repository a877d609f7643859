package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(context);
        AppConfig.init(context);
    }

    private void remote(String key, String value) {
        PrefsHelper.putString(context, AbTester.PREFS, key, value);
    }

    private boolean toggle(String key) {
        return PrefsHelper.getBoolean(context, "t_p_p_f", key, false);
    }

    @Test
    public void popupPrefsGatesRotatesAndRemembersAd() {
        assertTrue(PopupPrefs.canShowFirstPopup(context));
        PopupPrefs.markFirstShown(context);
        assertTrue(PopupPrefs.getFirstShownTime(context) > 0);
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_f_i_t", System.currentTimeMillis() - 60_000);
        assertFalse(PopupPrefs.canShowFirstPopup(context));
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_f_i_t", System.currentTimeMillis() - 121 * 60_000);
        assertTrue(PopupPrefs.canShowFirstPopup(context));
        assertTrue(PopupPrefs.canShowLaterPopup(context));
        PopupPrefs.markLaterShown(context);
        assertTrue(PrefsHelper.getLong(context, "t_p_p_f", "p_p_l_r_a_t", 0) > 0);

        PopupPrefs.setHistoryIndex(context, 1);
        assertTrue(PopupPrefs.advanceHistoryIndex(context));
        assertEquals(2, PopupPrefs.getCurrentIndex(context));
        PopupPrefs.setHistoryIndex(context, 3);
        PopupPrefs.advanceHistoryIndex(context);
        assertEquals(1, PopupPrefs.getCurrentIndex(context));
        PopupPrefs.resetHistoryIndex(context);
        assertEquals(0, PopupPrefs.getCurrentIndex(context));

        assertEquals("EMPTY_FIRST", PopupPrefs.getCurrentAdPackage(context));
        PopupPrefs.setCurrentAdPackage(context, "com.ad.app");
        assertEquals("com.ad.app", PrefsHelper.getString(context, "t_p_p_f", "p_p_c_a_p", null));
        PopupPrefs.setCurrentAdPackage(context, "");
        assertEquals("EMPTY", PopupPrefs.getCurrentAdPackage(context));
        PopupPrefs.setAdLoaded(context, true);
        assertTrue(PopupPrefs.isAdLoaded(context));
    }

    @Test
    public void timeGatesFollowRemoteIntervalsAndFutureTimes() {
        remote("aH86qNz", "0");
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_f_i_t", System.currentTimeMillis() - 1000);
        assertTrue(PopupPrefs.canShowFirstPopup(context));
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_l_r_a_t", System.currentTimeMillis() + 60_000);
        assertTrue(PopupPrefs.canShowLaterPopup(context));
        PrefsHelper.putLong(context, "t_p_p_f", "p_p_l_r_a_t", System.currentTimeMillis() - 60_000);
        assertFalse(PopupPrefs.canShowLaterPopup(context));
        remote("jalyYVs", "1");
        assertTrue(PopupPrefs.canShowLaterPopup(context));
    }

    @Test
    public void initAppliesRemoteSwitchToFeatureToggle() {
        assertFalse(toggle(FeatureToggle.KEY_ENABLED));
        remote("bHzmUqD", "1");
        AppConfig.init(context);
        assertTrue(toggle(FeatureToggle.KEY_ENABLED));
        assertTrue(toggle(FeatureToggle.KEY_RUNNING));
        remote("bHzmUqD", "0");
        AppConfig.init(context);
        assertTrue(toggle(FeatureToggle.KEY_RUNNING));
        remote("bHzmUqD", "-1");
        AppConfig.init(context);
        assertFalse(toggle(FeatureToggle.KEY_ENABLED));
        assertFalse(toggle(FeatureToggle.KEY_RUNNING));
    }

    @Test
    public void intervalGettersStayInConfiguredRanges() {
        AppConfig config = AppConfig.getInstance(context);
        for (int i = 0; i < 50; i++) {
            int t = config.getTimeInterval();
            int d = config.getDisplayInterval();
            assertTrue(t >= 180 && t <= 360);
            assertTrue(d >= 360 && d <= 660);
            t = config.getSecondaryTimeInterval();
            d = config.getSecondaryDisplayInterval();
            assertTrue(t >= 180 && t <= 360);
            assertTrue(d >= 360 && d <= 660);
        }
        remote("2HhSOKT", "42");
        assertEquals(42, config.getTimeInterval());
    }

    @Test
    public void rangeParsingFallsBack() {
        AppConfig config = AppConfig.getInstance(context);
        String[][] cases = {{"200,200", "200"}, {"x", "180"}, {",", "180"}, {"1,2,3", "180"},
                {"abc,def", "180"}, {"-5", "-5"}};
        for (String[] c : cases) {
            remote("2HhSOKT", c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), config.getTimeInterval());
        }
        remote("2HhSOKT", "300,200");
        for (int i = 0; i < 30; i++) {
            int t = config.getTimeInterval();
            assertTrue(t >= 200 && t <= 300);
        }
        remote("2HhSOKT", "0,190");
        for (int i = 0; i < 30; i++) {
            int t = config.getTimeInterval();
            assertTrue(t >= 180 && t <= 190);
        }
    }
}
