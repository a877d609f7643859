/*
 * Drives the home screen that the launcher opens and checks where each control leads. launch
 * asserts that the launch intent names TransferMainActivity, then runs the activity through setup.
 * click first advances the paused main looper clock past ClickGuard's window. Started activities
 * are read one at a time from the shadow's queue, so each assertion consumes the intent of the
 * click just before it. The rate-us tests broadcast the in-package action and need a store
 * activity registered, so that the market link resolves.
 */
package com.belvoto.transfer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.ameliorate.fm.R;
import com.belvoto.transfer.TheApplication;
import com.belvoto.transfer.service.UpdateService;
import com.filemanager.common.view.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.AppContextHolder;
import unnamed.ClickGuard;
import unnamed.PrefsHelper;
import unnamed.RatePrefs;

@RunWith(RobolectricTestRunner.class)
public class TransferMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<TransferMainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest's launcher activity changes, every test that launches fails here first.
        assertEquals(TransferMainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(TransferMainActivity.class, launcher).setup();
    }

    /** A click as a person makes it: ClickGuard lets one through every half second. */
    private static void click(View view) {
        // 600 ms is past the 500 ms guard window, so the following performClick is never dropped
        // for coming too soon after an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    private Intent nextStarted(TransferMainActivity activity) {
        // Returns and removes the oldest unread started-activity intent, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appStartsOnTheHomeScreenWithTitleBarAndUpdateCheck() {
        TransferMainActivity activity = launch().get();
        assertTrue(app instanceof TheApplication);
        // The application object itself must be stored as the shared app context.
        assertSame(app, AppContextHolder.appContext);
        TitleBar titleBar = activity.findViewById(R.id.rl_titleBar);
        assertNotNull(titleBar.findViewById(R.id.transfer_history_id));
        // Starting the home screen also starts the update check service.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        TransferMainActivity activity = launch().get();
        // Each control yields exactly one intent, checked in click order: send and receive
        // sessions, web share, history and the guide chooser. The back arrow finishes the activity
        // instead of starting one.
        click(activity.findViewById(R.id.ivSender));
        Intent send = nextStarted(activity);
        assertEquals(TransferSessionActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("send", send.getStringExtra("action"));
        click(activity.findViewById(R.id.ivReceiver));
        assertEquals("receive", nextStarted(activity).getStringExtra("action"));
        click(activity.findViewById(R.id.rl_like_computer));
        Intent webShare = nextStarted(activity);
        assertEquals(PickTransferFileActivity.class.getName(), webShare.getComponent().getClassName());
        assertTrue(webShare.getBooleanExtra("web_share", false));
        click(activity.findViewById(R.id.transfer_history_id));
        assertEquals(HistoryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.web_share_guide));
        assertEquals(WebShareTypeChooserActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.ivBack));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clickGuardDropsAQuickSecondClick() {
        TransferMainActivity activity = launch().get();
        click(activity.findViewById(R.id.ivReceiver));
        // Sent without advancing the clock, so it falls inside the guard window and starts
        // nothing; only the receive intent is queued.
        activity.findViewById(R.id.ivSender).performClick();
        assertEquals("receive", nextStarted(activity).getStringExtra("action"));
        assertNull(nextStarted(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Another 600 ms later the guard lets clicks through again.
        assertTrue(ClickGuard.canClick());
    }

    @Test
    public void sendWithMobileDataAsksFirstAndEitherButtonContinues() {
        // With mobile data on, send first shows a dialog and starts nothing. Both of its buttons
        // close the dialog and then start the send session; the loop runs the same click-and-check
        // for each button id.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        TransferMainActivity activity = launch().get();
        for (int button : new int[] {R.id.btnOK, R.id.btnCancel}) {
            click(activity.findViewById(R.id.ivSender));
            assertNull(nextStarted(activity));
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("send", nextStarted(activity).getStringExtra("action"));
        }
    }

    private void sendRateUs() {
        app.sendBroadcast(new Intent("com.belvoto.intent.action.show_rate_us_dialog").setPackage(app.getPackageName()));
        // The broadcast is handled on the main looper, so idling it delivers the broadcast before
        // the test looks for a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeAvailable() {
        // Adds a resolver entry for this package's market URI so that a store appears able to open
        // it; the next test shows that without this entry the broadcast brings up no dialog.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
    }

    @Test
    public void rateUsBroadcastShowsDialogAndRatingOpensStore() {
        ActivityController<TransferMainActivity> controller = launch();
        sendRateUs();
        // No store activity is registered yet, so this broadcast shows nothing.
        assertNull(ShadowDialog.getLatestDialog());

        storeAvailable();
        sendRateUs();
        unnamed.RateUsDialog dialog = (unnamed.RateUsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the rating action closes the dialog and stores a positive value under l_g_r_f_rd
        // in the rate_us preferences. It also opens this package's market page and toasts the
        // rate-us content string; afterwards shouldShowRateUs returns false.
        click(dialog.actionView);
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getLong(app, "rate_us", "l_g_r_f_rd", 0) > 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(app.getString(R.string.dialog_rate_us_content), ShadowToast.getTextOfLatestToast());
        assertFalse(RatePrefs.shouldShowRateUs(app));
    }

    @Test
    public void rateUsInTheBackgroundWaitsForTheNextResume() {
        storeAvailable();
        ActivityController<TransferMainActivity> controller = launch();
        // A broadcast received while paused shows nothing at once; the dialog appears after
        // resume, within the 150 ms idled here.
        controller.pause();
        sendRateUs();
        assertNull(ShadowDialog.getLatestDialog());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, a further broadcast leaves no dialog showing.
        sendRateUs();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buttonsShrinkWhilePressedAndBounceBack() {
        TransferMainActivity activity = launch().get();
        View send = activity.findViewById(R.id.ivSender);
        // A touch down scales the button to 0.9. After the up event and 300 ms of animation it is
        // back at full size, and the up still counts as a click that starts the send session.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.9f, send.getScaleX(), 0.001f);
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, send.getScaleY(), 0.001f);
        assertEquals("send", nextStarted(activity).getStringExtra("action"));
    }
}
