/*
 * Drives one transfer session screen through a small state machine: idle, connecting, waiting,
 * connected, failed. The state is mirrored into TransferState.sessionState. onCreate wires every
 * view to a named nested listener and registers with the shared PeerManager, then either starts
 * connecting (send) or asks about the hotspot (receive). PeerManager events are re-posted to the
 * main looper through handler, where handleSessionEvent updates the peer list, the header and the
 * dialogs. A tip popup shows once after layout and hides on a timed message 12 or on the first
 * touch of the overlay. onDestroy unregisters, clears pending messages, closes the popup and
 * dialogs, and resets the PeerManager in the background.
 */
package com.belvoto.transfer.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.widget.RadarView;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import unnamed.ChoiceDialog;
import unnamed.DeviceUtils;
import unnamed.DialogReleaser;
import unnamed.DialogUtils;
import unnamed.HotspotHelper;
import unnamed.Peer;
import unnamed.PeerManager;
import unnamed.PeerMessage;
import unnamed.PrefsHelper;
import unnamed.SessionEvent;
import unnamed.ToastUtils;
import unnamed.TransferEngine;
import unnamed.TransferState;

/**
 * A transfer session, opened with the extra "action": "send" (mode 1) connects to the receiver
 * and asks it to take files; "receive" (mode 2) prepares the hotspot, listens, and answers each
 * sender's request in the peer dialog.
 *
 * Its listeners are the named classes nested at its end.
 */
public class TransferSessionActivity extends BaseActivity implements PeerManager.Listener {
    /**
     * All changes go through setState, which also copies the value to TransferState.sessionState.
     * Only STATE_FAILED shows the fail panel.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_WAITING = 2;
    static final int STATE_CONNECTED = 3;
    static final int STATE_FAILED = 4;

    /**
     * 1 when the intent's action extra is exactly "send"; otherwise 2, which includes a missing
     * extra.
     */
    int mode;
    int state;
    View contentLayout;
    TextView headerView;
    /**
     * Stays 0 until HeaderWidthReader runs; showTip then falls back to WRAP_CONTENT for the popup
     * width.
     */
    int headerWidth;
    RadarView radarView;
    LinearLayout peerList;
    View failPanel;
    View bottomPanel;
    /**
     * The panel's own height, taken once after the first layout. The panel is parked this far
     * down, slides to 0 when a sender finds a peer, and slides back here on cancel.
     */
    int bottomPanelHeight;
    EditText nameEdit;
    TextView actionButton;
    View tipAnchor;
    View overlayView;
    PopupWindow tipPopup;
    ChoiceDialog choiceDialog;
    /**
     * Holds whichever dialog was shown last, of any kind. ActiveDialogReleaser reads it on
     * dismiss, and onDestroy closes it.
     */
    Dialog activeDialog;
    PeerManager peerManager;
    /**
     * Bound to the main looper. Message 12 is the tip's timeout, and hideTip removes it so a
     * manual hide cancels the pending one. The callback returns true for every message, so nothing
     * falls through to handleMessage.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 12) {
            hideTip(this);
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_session);
        mode = "send".equals(getIntent().getStringExtra("action")) ? 1 : 2;
        contentLayout = findViewById(R.id.content_layout);
        headerView = (TextView) findViewById(R.id.header);
        radarView = (RadarView) findViewById(R.id.radar);
        peerList = (LinearLayout) findViewById(R.id.peer_list);
        failPanel = findViewById(R.id.fail_panel);
        bottomPanel = findViewById(R.id.bottom_panel);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        actionButton = (TextView) findViewById(R.id.action_button);
        tipAnchor = findViewById(R.id.tip_anchor);
        overlayView = findViewById(R.id.overlay);

        // Registered before the first layout, so the panel is pushed down by its height before the
        // first frame is drawn.
        bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new BottomPanelHider(this));
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderWidthReader(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.btn_retry).setOnClickListener(new RetryClickListener(this));
        findViewById(R.id.btn_wifi_settings).setOnClickListener(new WifiSettingsClickListener(this));
        findViewById(R.id.btn_wireless_settings).setOnClickListener(new WirelessSettingsClickListener(this));
        findViewById(R.id.btn_help_search).setOnClickListener(new NoReceiverHelpClickListener(this));
        findViewById(R.id.btn_help_connect).setOnClickListener(new CannotConnectHelpClickListener(this));
        overlayView.setOnTouchListener(new OverlayTouchListener(this));
        // The action button uses the activity itself as its listener, handled in onClick below,
        // unlike the other buttons, which use nested classes.
        actionButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new NameWatcher(this));
        // setText fires NameWatcher, so a non-blank stored name enables the action button at once.
        // A blank name calls nothing and leaves the button as the layout defines it.
        nameEdit.setText(Peer.localInfo(this));

        peerManager = PeerManager.getInstance();
        // Registered before the send or receive step starts below; removed in onDestroy.
        peerManager.addListener(this);
        onViewsCreated();
        if (mode == 1) {
            connect();
        } else {
            // Receiving begins with a question. Only confirming it prepares the hotspot and starts
            // the server; cancelling leaves the screen in its initial state.
            choiceDialog = new ChoiceDialog(this, R.string.prepare_hotspot_question, new HotspotChoiceCallback(this));
            choiceDialog.show();
        }
    }

    @Override
    protected void onViewsCreated() {
        // Posting runs showTip on a later main-thread turn, after onCreate has returned, rather
        // than while the views are still being set up.
        tipAnchor.post(this::showTip);
    }

    private void showTip() {
        // The posted call can arrive after the screen began finishing; no popup is built for a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        TextView tip = new TextView(this);
        tip.setText(mode == 1 ? R.string.session_tip_send : R.string.session_tip_receive);
        tip.setBackgroundColor(0xFF424242);
        tip.setTextColor(Color.WHITE);
        int padding = DeviceUtils.dpToPx(this, 8);
        tip.setPadding(padding, padding, padding, padding);
        // The width matches the header once HeaderWidthReader has stored it; before that, 0
        // selects WRAP_CONTENT.
        tipPopup = new PopupWindow(tip, headerWidth > 0 ? headerWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measured with unspecified specs so its natural height is known before it is shown.
        // TipPresenter lifts the popup by that height, so its bottom edge meets tipAnchor's top.
        tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        // The anchor position is read now, but the popup is shown one more post later, in
        // TipPresenter.
        tipAnchor.getLocationInWindow(location);
        tipAnchor.post(new TipPresenter(this, location, tip.getMeasuredHeight()));
    }

    /**
     * The single place where state changes, keeping the field, the shared TransferState copy and
     * the fail panel's visibility in step.
     */
    private void setState(int newState) {
        state = newState;
        TransferState.sessionState = newState;
        failPanel.setVisibility(newState == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    /** Sending: connects to the receiver in the background, scanning meanwhile. */
    private void connect() {
        setState(STATE_CONNECTING);
        headerView.setText(R.string.session_searching);
        radarView.setScanning(true);
        // connect runs on a background thread, and its result is ignored here. On the main thread,
        // only a fault matters, and it is dropped if the screen is already finishing.
        Task.callInBackground(() -> TransferEngine.get(this).connect()).continueWith(task -> {
            if (task.isFaulted() && !isFinishing()) {
                connectFailed();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void connectFailed() {
        setState(STATE_FAILED);
        headerView.setText(R.string.session_failed);
        // Stopping the radar is posted through handler rather than done inline, so onDestroy's
        // clear of the handler drops it if the screen closes first.
        handler.post(new ScanStopper(this));
    }

    void retryConnect() {
        // An attempt already in progress is not restarted. A second quick tap on retry sees
        // STATE_CONNECTING, because connect and showPreparingHotspot set it synchronously.
        if (state == STATE_CONNECTING) {
            return;
        }
        if (mode == 1) {
            connect();
        } else {
            // In receive mode a retry asks the hotspot question again instead of connecting.
            choiceDialog.show();
        }
    }

    void openSettings(String action, int requestCode) {
        // If no activity handles the action, the exception is swallowed and the click does
        // nothing.
        try {
            startActivityForResult(new Intent(action), requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the Wi-Fi or wireless settings: try again with what the user changed there.
        if (requestCode == 14 || requestCode == 15) {
            retryConnect();
        }
    }

    void onCancelClicked() {
        // Slides the bottom panel back down by its measured height over 200 ms, to the spot where
        // BottomPanelHider parked it; the session itself continues.
        ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanelHeight).setDuration(200).start();
    }

    private void revealBottomPanel() {
        // Slides the panel up to its laid-out position over 200 ms. RevealEndListener changes the
        // button once the slide ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0f).setDuration(200);
        animator.addListener(new RevealEndListener(this));
        animator.start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == actionButton) {
            // The name is what peers see; the request goes to the first peer found.
            PrefsHelper.putString(this, TransferEngine.PREFS, "device_name", nameEdit.getText().toString().trim());
            // With an empty peer list the name is still saved, but no request is sent.
            if (peerList.getChildCount() > 0) {
                peerList.getChildAt(0).performClick();
            }
        }
    }

    @Override
    public void onSessionEvent(SessionEvent event) {
        // A sending screen follows the connections it made, a receiving one those it accepted.
        if ((mode == 1) != event.peer.incoming) {
            // Posted rather than handled inline, so every view change runs on the main looper and
            // passes SessionEventRunner's finishing check.
            handler.post(new SessionEventRunner(this, event));
        }
    }

    private TextView peerItem(Peer peer) {
        // Peer rows carry peer.id as their tag, so this returns null when no row exists for that
        // peer.
        return (TextView) peerList.findViewWithTag(peer.id);
    }

    void showPeerDialog(Peer peer) {
        View view = getLayoutInflater().inflate(R.layout.dialog_peer_request, null);
        ((TextView) view.findViewById(R.id.tv_peer_request)).setText(getString(R.string.peer_request, peer.name));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // Recorded so onDestroy can close it if the screen ends while the question is open.
        activeDialog = dialog;
        // Both buttons act first and then dismiss. A dismiss does not fire the cancel listener, so
        // tapping reject rejects the peer only once.
        view.findViewById(R.id.btn_accept).setOnClickListener(thenDismiss(new AcceptClickListener(this, peer), dialog));
        view.findViewById(R.id.btn_reject).setOnClickListener(thenDismiss(new RejectClickListener(this, peer), dialog));
        dialog.setOnCancelListener(new PeerDialogCancelListener(this, peer));
        dialog.setOnDismissListener(new ActiveDialogReleaser(this));
        dialog.show();
    }

    /**
     * Wraps a listener so the dialog closes after the action runs, even when the action sends
     * nothing.
     */
    private static View.OnClickListener thenDismiss(View.OnClickListener action, Dialog dialog) {
        return view -> {
            action.onClick(view);
            dialog.dismiss();
        };
    }

    private void showAnswerDialog(String message) {
        activeDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).create();
        activeDialog.setOnDismissListener(new ActiveDialogReleaser(this));
        activeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop receiving PeerManager events, drop queued work, close the popup and
        // dialogs, then reset the shared PeerManager off the main thread.
        peerManager.removeListener(this);
        // A null token removes every pending callback and message, including queued
        // SessionEventRunner and ScanStopper posts and the tip timeout.
        handler.removeCallbacksAndMessages(null);
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        DialogUtils.dismissSafely(activeDialog);
        DialogUtils.dismissSafely(choiceDialog);
        Task.callInBackground(new PeerManagerReset(this));
    }

    /** Preparing the hotspot (the choice was confirmed). */
    static void showPreparingHotspot(TransferSessionActivity activity) {
        // Setting STATE_CONNECTING makes retryConnect ignore taps while the hotspot is set up.
        activity.setState(STATE_CONNECTING);
        activity.headerView.setText(R.string.session_preparing_hotspot);
    }

    /** Starts listening for senders; the guide toast follows either way. */
    static void startReceiving(TransferSessionActivity activity) {
        Task.callInBackground(() -> {
            TransferEngine.get(activity).startServer();
            return null;
        }).continueWith(task -> {
            // A fault shows the fail panel. Success leaves the screen waiting with the radar
            // scanning for senders.
            if (task.isFaulted()) {
                activity.connectFailed();
            } else {
                activity.setState(STATE_WAITING);
                activity.headerView.setText(R.string.session_waiting);
                activity.radarView.setScanning(true);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR).continueWith(new HotspotGuideToast(activity), Task.UI_THREAD_EXECUTOR);
    }

    /** A session event, on the screen's thread. */
    static void handleSessionEvent(TransferSessionActivity activity, SessionEvent event) {
        Peer peer = event.peer;
        // Looked up before the switch for PEER_LOST. The other cases look the row up again after
        // the switch, because PEER_FOUND has just added it.
        TextView item = activity.peerItem(peer);
        switch (event.type) {
            case SessionEvent.PEER_FOUND:
                // Each found peer gets a new Button row, tagged by id so later events find it; its
                // text is filled in after the switch.
                item = new Button(activity);
                item.setTag(peer.id);
                item.setOnClickListener(new PeerClickListener(activity, peer));
                activity.peerList.addView(item);
                // Finding a peer stops the radar. Only a sending screen changes the header and
                // reveals the send panel; a receiving one just moves to waiting.
                activity.setState(STATE_WAITING);
                activity.handler.post(new ScanStopper(activity));
                if (activity.mode == 1) {
                    activity.headerView.setText(R.string.session_found);
                    activity.revealBottomPanel();
                }
                break;
            case SessionEvent.REQUEST:
                activity.showPeerDialog(peer);
                break;
            case SessionEvent.ACCEPTED:
                // Acceptance moves to connected. The answer appears both in the header and in a
                // dialog closed with OK.
                activity.setState(STATE_CONNECTED);
                activity.headerView.setText(activity.getString(R.string.peer_accepted, peer.name));
                activity.showAnswerDialog(activity.getString(R.string.peer_accepted, peer.name));
                break;
            case SessionEvent.REJECTED:
                // Rejection returns to idle, which is not STATE_CONNECTING, so a later retry is
                // not ignored.
                activity.setState(STATE_IDLE);
                activity.headerView.setText(activity.getString(R.string.peer_rejected, peer.name));
                activity.showAnswerDialog(activity.getString(R.string.peer_rejected, peer.name));
                break;
            case SessionEvent.PEER_LOST:
                if (item != null) {
                    activity.peerList.removeView(item);
                }
                // Returns early because the row is gone and there is no name to refresh.
                return;
        }
        // Every case that reaches here refreshes the row's text with the peer's current name; when
        // there is no row, nothing changes.
        item = activity.peerItem(peer);
        if (item != null) {
            item.setText(peer.name);
        }
    }

    /** The name field has text: sending is possible. */
    static void enableAction(TransferSessionActivity activity) {
        activity.actionButton.setEnabled(true);
    }

    /** A help dialog: 4 for a receiver that isn't found, 5 for one that can't be reached. */
    static void showHelpDialog(TransferSessionActivity activity, int kind) {
        // Any kind other than 4 gets the cannot-connect text.
        activity.activeDialog = new AlertDialog.Builder(activity)
                .setMessage(kind == 4 ? R.string.help_no_receiver : R.string.help_cannot_connect)
                .setPositiveButton(R.string.ok, null).create();
        activity.activeDialog.setOnDismissListener(kind == 4 ? new ActiveDialogReleaser(activity)
                : new ActiveDialogReleaser(activity));
        activity.activeDialog.show();
    }

    /** The name field is blank: nothing to send as. */
    static void disableAction(TransferSessionActivity activity) {
        activity.actionButton.setEnabled(false);
    }

    /** The tip is showing: the overlay catches the next touch. */
    static void showOverlay(TransferSessionActivity activity) {
        activity.overlayView.setVisibility(View.VISIBLE);
    }

    /** Hides the tip and its overlay. */
    static void hideTip(TransferSessionActivity activity) {
        // Removing message 12 first keeps a pending timeout from calling hideTip again after a
        // touch has already hidden the tip.
        activity.handler.removeMessages(12);
        if (activity.tipPopup != null) {
            activity.tipPopup.dismiss();
        }
        // The overlay goes with the tip, so OverlayTouchListener's visibility check fails for
        // later touches.
        activity.overlayView.setVisibility(View.GONE);
    }

    /**
     * One-shot layout listener that hides bottomPanel just below its laid-out position.
     */
    static final class BottomPanelHider implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Each nested listener keeps a strong reference to the activity for as long as the view,
         * dialog or task holding it lives.
         */
        final TransferSessionActivity activity;

        BottomPanelHider(TransferSessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onGlobalLayout() {
            // Removing the listener first means it runs once; otherwise every layout pass would reset
            // the translation.
            this.activity.bottomPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // The height exists only after layout, which is why it is read in a layout listener
            // and not in onCreate.
            this.activity.bottomPanelHeight = this.activity.bottomPanel.getHeight();
            this.activity.bottomPanel.setTranslationY(this.activity.bottomPanelHeight);
        }
    }

    /**
     * Bound to btn_cancel. It hides the send panel without ending the session.
     */
    static final class CancelClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        CancelClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Cancel clicks are handled entirely by onCancelClicked.
         */
        @Override
        public final void onClick(View view) {
            this.activity.onCancelClicked();
        }
    }

    /**
     * Attached to every peer row by handleSessionEvent. The action button also triggers it through
     * performClick on the first row.
     */
    static final class PeerClickListener implements View.OnClickListener {
        final Peer peer;
        final TransferSessionActivity activity;

        PeerClickListener(TransferSessionActivity activity, Peer peer) {
            this.activity = activity;
            this.peer = peer;
        }

        /**
         * Type 1 peers open the peer dialog instead. Others get message type 0 with local info, sent
         * only over an existing connection.
         */
        @Override
        public final void onClick(View view) {
            if (this.peer.type == 1) {
                this.activity.showPeerDialog(this.peer);
                return;
            }
            // The manager's own Peer is the one whose connection is checked and used to send; the
            // row's peer is only the message's target.
            Peer found = this.activity.peerManager.find(this.peer);
            if (found.connection != null) {
                found.send(new PeerMessage(0, Peer.localInfo(this.activity.context), this.peer));
            }
        }
    }

    /**
     * Bound to btn_close. Finishing leads to onDestroy's teardown.
     */
    static final class CloseClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        CloseClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Closes the session screen.
         */
        @Override
        public final void onClick(View view) {
            this.activity.finish();
        }
    }

    /**
     * Shared by the peer, answer and help dialogs as their dismiss listener.
     */
    static final class ActiveDialogReleaser implements DialogInterface.OnDismissListener {
        final TransferSessionActivity activity;

        ActiveDialogReleaser(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * activeDialog is read when the dismiss happens, not when this listener was created.
         */
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            DialogReleaser.release(this.activity.activeDialog);
        }
    }

    /**
     * Bound to btn_retry on the fail panel. It does nothing while an attempt is already in
     * progress.
     */
    static final class RetryClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        RetryClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Retry clicks go to retryConnect.
         */
        @Override
        public final void onClick(View view) {
            this.activity.retryConnect();
        }
    }

    /**
     * Reacts only when trimmed text goes between empty and non-empty. Typing "  " keeps hasText false
     * and calls nothing.
     */
    static final class NameWatcher implements TextWatcher {
        /**
         * Starts false, so the first non-blank text, including the name set in onCreate, calls
         * enableAction.
         */
        private boolean hasText;
        final TransferSessionActivity activity;

        NameWatcher(TransferSessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            // Example: "" to "a" flips the flag to true and enables; "a" to "ab" changes nothing;
            // "ab" to "" flips it back and disables.
            if ((editable.toString().trim().length() > 0) != this.hasText) {
                this.hasText = !this.hasText;
                if (this.hasText) {
                    enableAction(this.activity);
                } else {
                    disableAction(this.activity);
                }
            }
        }
    }

    /**
     * Resets the shared PeerManager as background work and returns no result.
     */
    static final class PeerManagerReset implements Callable {
        final TransferSessionActivity activity;

        PeerManagerReset(TransferSessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final Object call() throws Exception {
            PeerManager.getInstance().reset();
            return null;
        }
    }

    /**
     * Task continuation that only shows the hotspot guide toast; the task's result is ignored.
     */
    static final class HotspotGuideToast implements Continuation {
        final TransferSessionActivity activity;

        HotspotGuideToast(TransferSessionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final Object then(Task task) throws Exception {
            ToastUtils.show(this.activity, R.string.open_wifi_ap_guide_hit);
            return null;
        }
    }

    /**
     * Answers the hotspot question, both at receive start and on each receive-mode retry.
     */
    static final class HotspotChoiceCallback implements ChoiceDialog.Callback {
        final TransferSessionActivity activity;

        HotspotChoiceCallback(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Order: showPreparingHotspot, HotspotHelper.prepare, dismiss, then startReceiving. Cancel
         * only dismisses.
         */
        @Override
        public final void onConfirm() {
            showPreparingHotspot(this.activity);
            // HotspotHelper.prepare runs on the main thread before the server is started in the
            // background.
            HotspotHelper.prepare(this.activity);
            this.activity.choiceDialog.dismiss();
            startReceiving(this.activity);
        }

        @Override
        public final void onCancel() {
            this.activity.choiceDialog.dismiss();
        }
    }

    static final class WifiSettingsClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        WifiSettingsClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Opens system Wi-Fi settings. 14 is this request's code, and the wireless-settings button
         * passes 15.
         */
        @Override
        public final void onClick(View view) {
            this.activity.openSettings("android.settings.WIFI_SETTINGS", 14);
        }
    }

    /**
     * Bound to btn_help_search.
     */
    static final class NoReceiverHelpClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        NoReceiverHelpClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Passes 4 to showHelpDialog; the other such button passes 5.
         */
        @Override
        public final void onClick(View view) {
            showHelpDialog(this.activity, 4);
        }
    }

    static final class WirelessSettingsClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        WirelessSettingsClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Opens system wireless settings with code 15; the Wi-Fi settings button uses 14.
         */
        @Override
        public final void onClick(View view) {
            this.activity.openSettings("android.settings.WIRELESS_SETTINGS", 15);
        }
    }

    /**
     * Bound to btn_help_connect.
     */
    static final class CannotConnectHelpClickListener implements View.OnClickListener {
        final TransferSessionActivity activity;

        CannotConnectHelpClickListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Passes 5 to showHelpDialog; the other such button passes 4.
         */
        @Override
        public final void onClick(View view) {
            showHelpDialog(this.activity, 5);
        }
    }

    /**
     * Registered on contentLayout but reads headerView's width, so the value reflects the first
     * layout of the whole content.
     */
    static final class HeaderWidthReader implements ViewTreeObserver.OnGlobalLayoutListener {
        final TransferSessionActivity activity;

        HeaderWidthReader(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * One-shot: stores headerView's width after contentLayout's first layout. Until then,
         * headerWidth keeps its earlier value.
         */
        @Override
        public final void onGlobalLayout() {
            this.activity.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            this.activity.headerWidth = this.activity.headerView.getWidth();
        }
    }

    /**
     * Attached only by revealBottomPanel, which runs only for a sending screen.
     */
    static final class RevealEndListener extends AnimatorListenerAdapter {
        final TransferSessionActivity activity;

        RevealEndListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Only in mode 1 does the button read "send" and tipAnchor become GONE.
         */
        @Override
        public final void onAnimationEnd(Animator animator) {
            if (this.activity.mode == 1) {
                this.activity.actionButton.setText(R.string.send);
                this.activity.tipAnchor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted through handler from connectFailed and for each found peer. A destroyed screen drops
     * it along with the handler's other queued work.
     */
    static final class ScanStopper implements Runnable {
        final TransferSessionActivity activity;

        ScanStopper(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * Turns off the radar's scanning state.
         */
        @Override
        public final void run() {
            this.activity.radarView.setScanning(false);
        }
    }

    /**
     * Carries one event from onSessionEvent to the main looper.
     */
    static final class SessionEventRunner implements Runnable {
        final TransferSessionActivity activity;
        final SessionEvent event;

        SessionEventRunner(TransferSessionActivity activity, SessionEvent event) {
            this.activity = activity;
            this.event = event;
        }

        /**
         * Skips handleSessionEvent when the activity is already finishing, because this may run after
         * finish began.
         */
        @Override
        public final void run() {
            if (!this.activity.isFinishing()) {
                handleSessionEvent(this.activity, this.event);
            }
        }
    }

    /**
     * The peer dialog's accept action; the wrapper from thenDismiss closes the dialog afterwards
     * either way.
     */
    static final class AcceptClickListener implements View.OnClickListener {
        final Peer peer;
        final TransferSessionActivity activity;

        AcceptClickListener(TransferSessionActivity activity, Peer peer) {
            this.activity = activity;
            this.peer = peer;
        }

        /**
         * Message type 1 carries local device info and the requested peer. It is sent through the
         * manager's matching peer, and only if that peer has a connection; otherwise the click does
         * nothing.
         */
        @Override
        public final void onClick(View view) {
            Peer found = this.activity.peerManager.find(this.peer);
            if (found.connection != null) {
                found.send(new PeerMessage(1, Peer.localInfo(this.activity.context), this.peer));
            }
        }
    }

    /**
     * The peer dialog's reject action, with the same effect as cancelling the dialog.
     */
    static final class RejectClickListener implements View.OnClickListener {
        final Peer peer;
        final TransferSessionActivity activity;

        RejectClickListener(TransferSessionActivity activity, Peer peer) {
            this.activity = activity;
            this.peer = peer;
        }

        /**
         * Rejects this peer through the shared PeerManager.
         */
        @Override
        public final void onClick(View view) {
            this.activity.peerManager.reject(this.peer, this.activity.context);
        }
    }

    /**
     * Fires only on cancel, not on a button-driven dismiss, so this path never rejects a peer that
     * a button has already handled.
     */
    static final class PeerDialogCancelListener implements DialogInterface.OnCancelListener {
        final Peer peer;
        final TransferSessionActivity activity;

        PeerDialogCancelListener(TransferSessionActivity activity, Peer peer) {
            this.activity = activity;
            this.peer = peer;
        }

        /**
         * Cancelling the peer dialog, for example with back, is treated as rejecting that peer.
         */
        @Override
        public final void onCancel(DialogInterface dialogInterface) {
            this.activity.peerManager.reject(this.peer, this.activity.context);
        }
    }

    /**
     * Holds the anchor's window position read in showTip and, as offset, the tip's measured
     * height.
     */
    static final class TipPresenter implements Runnable {
        final int[] location;
        final int offset;
        final TransferSessionActivity activity;

        TipPresenter(TransferSessionActivity activity, int[] location, int offset) {
            this.activity = activity;
            this.location = location;
            this.offset = offset;
        }

        /**
         * NO_GRAVITY puts the popup at window coordinates. x is 5dp left of tipAnchor's left edge, and
         * y is location[1] minus offset; 800 and 120 give 680. Message 12 follows 3000 ms later.
         */
        @Override
        public final void run() {
            this.activity.tipPopup.showAtLocation(this.activity.tipAnchor, Gravity.NO_GRAVITY, this.activity.tipAnchor.getLeft() - DeviceUtils.dpToPx(this.activity.context, 5.0f), this.location[1] - this.offset);
            showOverlay(this.activity);
            this.activity.handler.sendEmptyMessageDelayed(12, 3000);
        }
    }

    /**
     * Bound to the overlay, which is visible only while the tip is showing.
     */
    static final class OverlayTouchListener implements View.OnTouchListener {
        final TransferSessionActivity activity;

        OverlayTouchListener(TransferSessionActivity activity) {
            this.activity = activity;
        }

        /**
         * On ACTION_DOWN while overlayView is VISIBLE, calls hideTip. Returning false lets
         * the touch carry on to the view.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.activity.overlayView.getVisibility() == View.VISIBLE) {
                hideTip(this.activity);
            }
            return false;
        }
    }
}
