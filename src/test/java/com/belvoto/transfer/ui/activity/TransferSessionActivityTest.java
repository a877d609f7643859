/*
 * Runs a sender session activity and a receiver session activity in one process against each other
 * over the loopback address. Before each test a free port is found and written, with the receiver
 * host and a device name, into the engine's preferences. After each test every opened controller
 * is torn down and the engine is shut down. waitFor polls conditions that change as the sessions
 * work, reading package-visible fields of the activity such as state, peerList, activeDialog and
 * headerView.
 */
package com.belvoto.transfer.ui.activity;

import static org.junit.Assert.assertEquals;
import static unnamed.Waits.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ameliorate.fm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PrefsHelper;
import unnamed.TransferEngine;

@RunWith(RobolectricTestRunner.class)
public class TransferSessionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<TransferSessionActivity>> opened = new ArrayList<>();

    @Before
    public void pointSettingsAtThisMachine() throws Exception {
        int port;
        // Binding port 0 gets a port the system reports free; the socket closes at once so that
        // the engine can bind that port itself.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        PrefsHelper.putInt(app, TransferEngine.PREFS, "port", port);
        PrefsHelper.putString(app, TransferEngine.PREFS, "receiver_host", "127.0.0.1");
        PrefsHelper.putString(app, TransferEngine.PREFS, "device_name", "Phone");
    }

    @After
    public void closeSessions() {
        for (ActivityController<TransferSessionActivity> controller : opened) {
            // Every activity is taken through pause, stop and destroy before the engine shutdown
            // below.
            controller.pause().stop().destroy();
        }
        TransferEngine.get(app).shutdown();
    }

    private TransferSessionActivity open(String action) {
        ActivityController<TransferSessionActivity> controller = Robolectric.buildActivity(
                TransferSessionActivity.class, new Intent(app, TransferSessionActivity.class).putExtra("action", action));
        // Recorded before setup, so teardown still reaches the controller if setup throws.
        opened.add(controller);
        return controller.setup().get();
    }


    private TransferSessionActivity openReceiver() throws InterruptedException {
        TransferSessionActivity receiver = open("receive");
        // A receive session first shows a hotspot choice dialog; the positive button proceeds, and
        // waitFor polls until the session reaches STATE_WAITING.
        assertTrue(receiver.choiceDialog.isShowing());
        receiver.choiceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> receiver.state == TransferSessionActivity.STATE_WAITING);
        return receiver;
    }

    private static boolean scanning(TransferSessionActivity activity) throws ReflectiveOperationException {
        // The radar view's scanning flag is not reachable from here, so it is read by reflection.
        java.lang.reflect.Field field = activity.radarView.getClass().getDeclaredField("scanning");
        field.setAccessible(true);
        return field.getBoolean(activity.radarView);
    }

    private static boolean dialogSays(TransferSessionActivity activity, String text) {
        // True only while the active dialog is showing and its peer-request text matches exactly;
        // the null checks let it be polled before any dialog exists.
        return activity.activeDialog != null && activity.activeDialog.isShowing()
                && activity.activeDialog.findViewById(R.id.tv_peer_request) != null
                && text.equals(((TextView) activity.activeDialog.findViewById(R.id.tv_peer_request)).getText().toString());
    }

    @Test
    public void sendAndReceiveSessionsMeetAndAnswer() throws Exception {
        TransferSessionActivity receiver = openReceiver();
        TransferSessionActivity sender = open("send");
        // Discovery has met once each side lists exactly one peer; the sender labels its peer by
        // the loopback address.
        waitFor(() -> sender.peerList.getChildCount() == 1 && receiver.peerList.getChildCount() == 1);
        assertEquals("127.0.0.1", ((TextView) sender.peerList.getChildAt(0)).getText().toString());

        sender.peerList.getChildAt(0).performClick();
        waitFor(() -> dialogSays(receiver, "Phone wants to send you files"));
        receiver.activeDialog.findViewById(R.id.btn_accept).performClick();
        waitFor(() -> sender.state == TransferSessionActivity.STATE_CONNECTED);
        // Accepting moves the sender to STATE_CONNECTED with the accepting side's name in the
        // header, and closes the receiver's dialog.
        assertEquals("Phone accepted", sender.headerView.getText().toString());
        assertFalse(receiver.activeDialog.isShowing());

        // The same peer is asked again to cover the reject path: the sender shows the decline,
        // drops the peer from its list and returns to STATE_IDLE.
        sender.activeDialog.dismiss();
        sender.peerList.getChildAt(0).performClick();
        waitFor(() -> dialogSays(receiver, "Phone wants to send you files"));
        receiver.activeDialog.findViewById(R.id.btn_reject).performClick();
        waitFor(() -> "Phone declined".equals(sender.headerView.getText().toString()));
        waitFor(() -> sender.peerList.getChildCount() == 0);
        assertEquals(TransferSessionActivity.STATE_IDLE, sender.state);
    }

    @Test
    public void backOnThePeerDialogRejects() throws Exception {
        TransferSessionActivity receiver = openReceiver();
        TransferSessionActivity sender = open("send");
        waitFor(() -> sender.peerList.getChildCount() == 1);
        // With one peer listed, the action button also sends the request, and pressing back on the
        // receiver's dialog counts as a rejection.
        sender.actionButton.performClick();
        waitFor(() -> dialogSays(receiver, "Phone wants to send you files"));
        receiver.activeDialog.onBackPressed();
        waitFor(() -> sender.peerList.getChildCount() == 0);
        assertEquals("Phone declined", sender.headerView.getText().toString());
    }

    @Test
    public void aRejectedSenderLeavesAndAnsweringItsStaleRequestDoesNothing() throws Exception {
        TransferSessionActivity receiver = openReceiver();
        TransferSessionActivity sender = open("send");
        waitFor(() -> receiver.peerList.getChildCount() == 1);
        // Kept from before the rejection. After the receiver drops the sender from its list,
        // clicking this detached row still reopens the request dialog, and each answer is clicked
        // without the test expecting any further effect.
        View stale = receiver.peerList.getChildAt(0);
        sender.actionButton.performClick();
        waitFor(() -> dialogSays(receiver, "Phone wants to send you files"));
        receiver.activeDialog.findViewById(R.id.btn_reject).performClick();
        waitFor(() -> receiver.peerList.getChildCount() == 0);
        for (int answer : new int[] {R.id.btn_accept, R.id.btn_reject}) {
            stale.performClick();
            assertTrue(dialogSays(receiver, "Phone wants to send you files"));
            receiver.activeDialog.findViewById(answer).performClick();
        }
    }

    @Test
    public void hotspotChoicePreparesOrOnlyCloses() throws Exception {
        // Cancelling the choice dialog closes it and leaves Wi-Fi on and the session idle.
        // Confirming it turns Wi-Fi off and shows the hotspot guide toast and the waiting header,
        // and the radar starts scanning.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        TransferSessionActivity cancelled = open("receive");
        cancelled.choiceDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.choiceDialog.isShowing());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(TransferSessionActivity.STATE_IDLE, cancelled.state);

        TransferSessionActivity receiver = openReceiver();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.open_wifi_ap_guide_hit), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.session_waiting), receiver.headerView.getText().toString());
        assertTrue(scanning(receiver));
    }

    @Test
    public void failedSendOffersRetrySettingsAndHelp() throws Exception {
        TransferSessionActivity sender = open("send");
        // With no receiver listening on the port the send fails; the radar stops and the fail
        // panel becomes visible (0 is View.VISIBLE).
        waitFor(() -> sender.state == TransferSessionActivity.STATE_FAILED);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanning(sender));
        assertEquals(0, sender.failPanel.getVisibility());

        ShadowActivity shadow = shadowOf(sender);
        sender.findViewById(R.id.btn_wifi_settings).performClick();
        ShadowActivity.IntentForResult wifi = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.WIFI_SETTINGS", wifi.intent.getAction());
        // The Wi-Fi settings screen is started for a result with request code 14.
        assertEquals(14, wifi.requestCode);
        sender.findViewById(R.id.btn_wireless_settings).performClick();
        ShadowActivity.IntentForResult wireless = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.WIRELESS_SETTINGS", wireless.intent.getAction());

        // A receiver is opened before the wireless-settings result comes back, so the sender's
        // retry after that result finds it. The sender reaches STATE_WAITING and hides the fail
        // panel (8 is View.GONE).
        openReceiver();
        shadow.receiveResult(wireless.intent, 0, null);
        waitFor(() -> sender.state == TransferSessionActivity.STATE_WAITING);
        assertEquals(8, sender.failPanel.getVisibility());

        // Help code 4 shows the no-receiver text; the connect-help button opens a dialog with the
        // cannot-connect text.
        TransferSessionActivity.showHelpDialog(sender, 4);
        assertEquals(app.getString(R.string.help_no_receiver),
                ((TextView) sender.activeDialog.findViewById(android.R.id.message)).getText().toString());
        sender.activeDialog.dismiss();
        sender.findViewById(R.id.btn_help_connect).performClick();
        assertTrue(sender.activeDialog.isShowing());
        assertEquals(app.getString(R.string.help_cannot_connect),
                ((TextView) sender.activeDialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void nameFieldTipCancelAndClose() throws Exception {
        TransferSessionActivity sender = open("send");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sender.actionButton.isEnabled());
        // A blank or whitespace-only name disables the action button, and any visible name enables
        // it again.
        sender.nameEdit.setText("  ");
        assertFalse(sender.actionButton.isEnabled());
        sender.nameEdit.setText("Me");
        assertTrue(sender.actionButton.isEnabled());

        // The sender shows the tip popup over a visible overlay; a touch on the overlay dismisses
        // both.
        assertTrue(sender.tipPopup.isShowing());
        assertEquals(0, sender.overlayView.getVisibility());
        sender.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(sender.tipPopup.isShowing());
        assertEquals(8, sender.overlayView.getVisibility());

        TransferSessionActivity receiver = open("receive");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiver.tipPopup.isShowing());
        // On the receiver the tip closes by itself within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(receiver.tipPopup.isShowing());

        assertTrue(sender.bottomPanelHeight > 0);
        // The panel is reset to 0 first, so that after 300 ms the cancel animation can be seen to
        // have slid it down by its full measured height.
        sender.bottomPanel.setTranslationY(0);
        sender.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(sender.bottomPanelHeight, sender.bottomPanel.getTranslationY(), 0.5f);
        // The close button finishes the activity.
        sender.findViewById(R.id.btn_close).performClick();
        assertTrue(sender.isFinishing());
    }
}
