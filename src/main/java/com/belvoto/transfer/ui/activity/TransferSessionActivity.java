package com.belvoto.transfer.ui.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.widget.RadarView;

import bolts.Task;
import unnamed.ChoiceDialog;
import unnamed.DialogUtils;
import unnamed.Peer;
import unnamed.PeerManager;
import unnamed.PrefsHelper;
import unnamed.SessionEvent;
import unnamed.TransferEngine;
import unnamed.TransferState;

/**
 * A transfer session, opened with the extra "action": "send" (mode 1) connects to the receiver
 * and asks it to take files; "receive" (mode 2) prepares the hotspot, listens, and answers each
 * sender's request in the peer dialog.
 *
 * Its listeners are the TransferSessionActivity$N classes beside it, so this class has no
 * anonymous classes of its own (their compiled names would clash).
 */
public class TransferSessionActivity extends BaseActivity implements PeerManager.Listener {
    static final int STATE_IDLE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_WAITING = 2;
    static final int STATE_CONNECTED = 3;
    static final int STATE_FAILED = 4;

    int mode;
    int state;
    View contentLayout;
    TextView headerView;
    int headerWidth;
    RadarView radarView;
    LinearLayout peerList;
    View failPanel;
    View bottomPanel;
    int bottomPanelHeight;
    EditText nameEdit;
    TextView actionButton;
    View tipAnchor;
    View overlayView;
    PopupWindow tipPopup;
    ChoiceDialog choiceDialog;
    Dialog activeDialog;
    PeerManager peerManager;
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 12) {
            access$5500(this);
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

        bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new TransferSessionActivity$1(this));
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TransferSessionActivity$21(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new TransferSessionActivity$2(this));
        findViewById(R.id.btn_close).setOnClickListener(new TransferSessionActivity$5(this));
        findViewById(R.id.btn_retry).setOnClickListener(new TransferSessionActivity$7(this));
        findViewById(R.id.btn_wifi_settings).setOnClickListener(new TransferSessionActivity$15(this));
        findViewById(R.id.btn_wireless_settings).setOnClickListener(new TransferSessionActivity$18(this));
        findViewById(R.id.btn_help_search).setOnClickListener(new TransferSessionActivity$16(this));
        findViewById(R.id.btn_help_connect).setOnClickListener(new TransferSessionActivity$19(this));
        overlayView.setOnTouchListener(new TransferSessionActivity$37(this));
        actionButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TransferSessionActivity$10(this));
        nameEdit.setText(Peer.localInfo(this));

        peerManager = PeerManager.getInstance();
        peerManager.addListener(this);
        onViewsCreated();
        if (mode == 1) {
            connect();
        } else {
            choiceDialog = new ChoiceDialog(this, R.string.prepare_hotspot_question, new TransferSessionActivity$14(this));
            choiceDialog.show();
        }
    }

    @Override
    protected void onViewsCreated() {
        tipAnchor.post(this::showTip);
    }

    private void showTip() {
        if (isFinishing()) {
            return;
        }
        TextView tip = new TextView(this);
        tip.setText(mode == 1 ? R.string.session_tip_send : R.string.session_tip_receive);
        tip.setBackgroundColor(0xFF424242);
        tip.setTextColor(0xFFFFFFFF);
        int padding = unnamed.DeviceUtils.dpToPx(this, 8);
        tip.setPadding(padding, padding, padding, padding);
        tipPopup = new PopupWindow(tip, headerWidth > 0 ? headerWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        tipAnchor.getLocationInWindow(location);
        tipAnchor.post(new TransferSessionActivity$35(this, location, tip.getMeasuredHeight()));
    }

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
        handler.post(new TransferSessionActivity$26(this));
    }

    void retryConnect() {
        if (state == STATE_CONNECTING) {
            return;
        }
        if (mode == 1) {
            connect();
        } else {
            choiceDialog.show();
        }
    }

    void openSettings(String action, int requestCode) {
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
        ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanelHeight).setDuration(200).start();
    }

    private void revealBottomPanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0f).setDuration(200);
        animator.addListener(new TransferSessionActivity$22(this));
        animator.start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == actionButton) {
            // The name is what peers see; the request goes to the first peer found.
            PrefsHelper.putString(this, TransferEngine.PREFS, "device_name", nameEdit.getText().toString().trim());
            if (peerList.getChildCount() > 0) {
                peerList.getChildAt(0).performClick();
            }
        }
    }

    @Override
    public void onSessionEvent(SessionEvent event) {
        // A sending screen follows the connections it made, a receiving one those it accepted.
        if ((mode == 1) != event.peer.incoming) {
            handler.post(new TransferSessionActivity$27(this, event));
        }
    }

    private TextView peerItem(Peer peer) {
        return (TextView) peerList.findViewWithTag(peer.id);
    }

    void showPeerDialog(Peer peer) {
        View view = getLayoutInflater().inflate(R.layout.dialog_peer_request, null);
        ((TextView) view.findViewById(R.id.tv_peer_request)).setText(getString(R.string.peer_request, peer.name));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        activeDialog = dialog;
        view.findViewById(R.id.btn_accept).setOnClickListener(thenDismiss(new TransferSessionActivity$28(this, peer), dialog));
        view.findViewById(R.id.btn_reject).setOnClickListener(thenDismiss(new TransferSessionActivity$29(this, peer), dialog));
        dialog.setOnCancelListener(new TransferSessionActivity$30(this, peer));
        dialog.setOnDismissListener(new TransferSessionActivity$6(this));
        dialog.show();
    }

    private static View.OnClickListener thenDismiss(View.OnClickListener action, Dialog dialog) {
        return view -> {
            action.onClick(view);
            dialog.dismiss();
        };
    }

    private void showAnswerDialog(String message) {
        activeDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).create();
        activeDialog.setOnDismissListener(new TransferSessionActivity$8(this));
        activeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        peerManager.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        DialogUtils.dismissSafely(activeDialog);
        DialogUtils.dismissSafely(choiceDialog);
        Task.callInBackground(new TransferSessionActivity$12(this));
    }

    /** Preparing the hotspot (the choice was confirmed). */
    static void access$2000(TransferSessionActivity activity) {
        activity.setState(STATE_CONNECTING);
        activity.headerView.setText(R.string.session_preparing_hotspot);
    }

    /** Starts listening for senders; the guide toast follows either way. */
    static void access$2800(TransferSessionActivity activity) {
        Task.callInBackground(() -> {
            TransferEngine.get(activity).startServer();
            return null;
        }).continueWith(task -> {
            if (task.isFaulted()) {
                activity.connectFailed();
            } else {
                activity.setState(STATE_WAITING);
                activity.headerView.setText(R.string.session_waiting);
                activity.radarView.setScanning(true);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR).continueWith(new TransferSessionActivity$13(activity), Task.UI_THREAD_EXECUTOR);
    }

    /** A session event, on the screen's thread. */
    static void access$3500(TransferSessionActivity activity, SessionEvent event) {
        Peer peer = event.peer;
        TextView item = activity.peerItem(peer);
        switch (event.type) {
            case SessionEvent.PEER_FOUND:
                item = new Button(activity);
                item.setTag(peer.id);
                item.setOnClickListener(new TransferSessionActivity$3(activity, peer));
                activity.peerList.addView(item);
                activity.setState(STATE_WAITING);
                activity.handler.post(new TransferSessionActivity$26(activity));
                if (activity.mode == 1) {
                    activity.headerView.setText(R.string.session_found);
                    activity.revealBottomPanel();
                }
                break;
            case SessionEvent.REQUEST:
                activity.showPeerDialog(peer);
                break;
            case SessionEvent.ACCEPTED:
                activity.setState(STATE_CONNECTED);
                activity.headerView.setText(activity.getString(R.string.peer_accepted, peer.name));
                activity.showAnswerDialog(activity.getString(R.string.peer_accepted, peer.name));
                break;
            case SessionEvent.REJECTED:
                activity.setState(STATE_IDLE);
                activity.headerView.setText(activity.getString(R.string.peer_rejected, peer.name));
                activity.showAnswerDialog(activity.getString(R.string.peer_rejected, peer.name));
                break;
            case SessionEvent.PEER_LOST:
                if (item != null) {
                    activity.peerList.removeView(item);
                }
                return;
        }
        item = activity.peerItem(peer);
        if (item != null) {
            item.setText(peer.name);
        }
    }

    /** The name field has text: sending is possible. */
    static void access$3800(TransferSessionActivity activity) {
        activity.actionButton.setEnabled(true);
    }

    /** A help dialog: 4 for a receiver that isn't found, 5 for one that can't be reached. */
    static void access$3900(TransferSessionActivity activity, int kind) {
        activity.activeDialog = new AlertDialog.Builder(activity)
                .setMessage(kind == 4 ? R.string.help_no_receiver : R.string.help_cannot_connect)
                .setPositiveButton(R.string.ok, null).create();
        activity.activeDialog.setOnDismissListener(kind == 4 ? new TransferSessionActivity$17(activity)
                : new TransferSessionActivity$20(activity));
        activity.activeDialog.show();
    }

    /** The name field is blank: nothing to send as. */
    static void access$4000(TransferSessionActivity activity) {
        activity.actionButton.setEnabled(false);
    }

    /** The tip is showing: the overlay catches the next touch. */
    static void access$5000(TransferSessionActivity activity) {
        activity.overlayView.setVisibility(View.VISIBLE);
    }

    /** Hides the tip and its overlay. */
    static void access$5500(TransferSessionActivity activity) {
        activity.handler.removeMessages(12);
        if (activity.tipPopup != null) {
            activity.tipPopup.dismiss();
        }
        activity.overlayView.setVisibility(View.GONE);
    }
}
