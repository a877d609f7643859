package com.belvoto.transfer.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ameliorate.fm.R;
import com.filemanager.common.view.widget.TitleBar;
import com.belvoto.transfer.service.UpdateService;

import common.widget.NewGuideView;

import unnamed.BroadcastHub;
import unnamed.ClickGuard;
import unnamed.ClickStats;
import unnamed.ConfirmDialog;
import unnamed.ContextTracker;
import unnamed.DeviceUtils;
import unnamed.DialogReleaser;
import unnamed.DialogUtils;
import unnamed.EventLogger;
import unnamed.FloatingHint;
import unnamed.PressTouchListener;
import unnamed.RatePrefs;
import unnamed.RateUsChecker;
import unnamed.RateUsDialog;
import unnamed.RateUsDialogFactory;
import unnamed.RateUsListener;
import unnamed.SafeHandler;
import unnamed.StoreLauncher;
import unnamed.TransferEngine;
import unnamed.TransferState;
import unnamed.ViewActions;

/**
 * Home screen for send, receive, web share and history. It also handles the rate-us broadcast and
 * shuts down the transfer engine when it is destroyed.
 */
public class TransferMainActivity extends BaseActivity implements NewGuideView.OnGuideClickListener {
    private Dialog rateUsDialog;
    private TransferMainActivity.ActionReceiver actionReceiver;

    private boolean showRateUsOnResume;
    private SafeHandler handler = new SafeHandler();

    /**
     * Attaches the context to ContextTracker again. onResume posts this two seconds after each
     * resume.
     */
    private Runnable periodicTask = new Runnable() {
        @Override
        public final void run() {
            ContextTracker.getInstance().attach(context);
        }
    };
    private ConfirmDialog confirmDialog;

    /**
     * Every launch sets "extra_double_back_exit" to true.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TransferMainActivity.class);
        // Android requires a new task when the starting context is not an Activity, such as a
        // service or the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("extra_double_back_exit", true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_main);
        findViewById(R.id.ivBack).setOnClickListener(this);

        View guideView = this.findViewById(R.id.rl_like_computer);

        PressTouchListener touchListener = new PressTouchListener();

        View sendButton = this.findViewById(R.id.ivSender);
        View switchButton = findViewById(R.id.ivReceiver);

        switchButton.setOnTouchListener(touchListener);
        sendButton.setOnTouchListener(touchListener);
        guideView.setOnTouchListener(touchListener);

        guideView.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        ImageView transferHistoryButton = new ImageView(this);
        transferHistoryButton.setId(R.id.transfer_history_id);
        transferHistoryButton.setBackgroundResource(R.drawable.bg_clickable_view);
        transferHistoryButton.setImageResource(R.drawable.icon_sidebar_history);
        transferHistoryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The dimension is used for both width and height, so the history button is a square that
        // fits the title bar. A 48dp bar gives a 48x48dp button.
        int buttonWidth = (int) getResources().getDimension(R.dimen.title_bar_height);
        transferHistoryButton.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonWidth));
        transferHistoryButton.setOnClickListener(this);

        TitleBar titleBar = (TitleBar) this.findViewById(R.id.rl_titleBar);
        titleBar.findViewById(R.id.ivBack).setOnClickListener(this);
        titleBar.setRightActionView(transferHistoryButton);

        ContextTracker.getInstance().attach(context);
        onViewsCreated();
        // This receiver is registered through BroadcastHub for the two actions below. onDestroy
        // unregisters it through the same hub.
        actionReceiver = new TransferMainActivity.ActionReceiver(this);
        IntentFilter filter = new IntentFilter("com.belvoto.intent.action.show_rate_us_dialog");
        filter.addAction("com.belvoto.intent.action.show_share_speed_dialog");
        BroadcastHub.get(context).register(actionReceiver, filter);
        startService(new Intent(this, UpdateService.class));
        // ColorDrawable(0) is fully transparent, so the window draws no background of its own
        // behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        EventLogger.logEvent("turbo_transfer_ui", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting leaves only one periodicTask pending, however often onResume
        // runs.
        handler.removeCallbacks(periodicTask);
        handler.postDelayed(periodicTask, 2000);
        // ActionReceiver sets this flag when the rate-us broadcast arrives while the screen is not
        // in the foreground. It is cleared before posting, so one broadcast gives at most one
        // dialog.
        if (this.showRateUsOnResume) {
            this.showRateUsOnResume = false;
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    showRateUsDialog();
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the handler that periodicTask and the delayed rate-us call were posted to.
        handler.clear();
        if (rateUsDialog != null) {
            DialogUtils.dismissSafely(rateUsDialog);
            rateUsDialog = null;
        }
        if (confirmDialog != null) {
            DialogUtils.dismissSafely(confirmDialog);
            confirmDialog = null;
        }
        // Pairs with the attach calls in onCreate and periodicTask.
        ContextTracker.getInstance().detach(context);
        TransferState.reset();
        // The receiver is only unregistered when it was created.
        if (actionReceiver != null) {
            BroadcastHub.get(context).unregister(actionReceiver);
        }
        TransferEngine.get(context).shutdown();
    }

    @Override
    public void onClick(View view) {
        // Nothing in this method runs while ClickGuard.canClick() returns false.
        if (ClickGuard.canClick()) {
            super.onClick(view);
            int id = view.getId();
            if (id == R.id.shareNow) {
                PickTransferFileActivity.start(context);
            } else if (id == R.id.ivBack) {
                finish();
            }

            if (id == R.id.ivSender) {
                ClickStats.recordClick("send_btn");
                // With mobile data on, the user sees a confirmation dialog before the send session
                // opens. Either of its buttons continues to send.
                if (DeviceUtils.isMobileDataEnabled(this)) {
                    confirmDialog = new ConfirmDialog(this)
                            .withTitle(R.string.turn_off_mobile_data)
                            .withMessage(R.string.turn_off_mobile_data_reason)
                            .withPrimaryButton(R.string.turn_off, new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    openTransferSession(false);
                                }
                            })
                            .withSecondaryButton(R.string.continue_transfer, new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    openTransferSession(false);
                                }
                            });
                    DialogUtils.show(confirmDialog);
                } else {
                    openTransferSession(false);
                }
            } else if (id == R.id.ivReceiver) {
                ClickStats.recordClick("receive_btn");
                openTransferSession(true);
            } else if (id == R.id.rl_like_computer) {
                ClickStats.recordClick("webshare_card");
                PickTransferFileActivity.startWebShare(this);
            } else if (id == R.id.transfer_history_id) {
                ClickStats.recordClick("history_btn");
                startActivity(new Intent(context, HistoryActivity.class));
            } else if (id == R.id.ivBack) {
                onBackPressed();
            }

        }
    }

    /**
     * Returns true only when the factory returned a dialog. It returns false while the activity is
     * finishing.
     */
    private boolean showRateUsDialog() {
        boolean shown = false;
        if (!isFinishing()) {
            rateUsDialog = RateUsDialogFactory.create(this, new RateUsListener() {
                @Override
                public final void onRate() {
                    // Stores the time under "l_g_r_f_rd" when the user picks rate, before the
                    // store is opened.
                    RatePrefs.putLong(context, "l_g_r_f_rd", System.currentTimeMillis());
                    StoreLauncher.open(context);
                    FloatingHint.show(context, R.string.dialog_rate_us_content);
                }
            });
            if (rateUsDialog != null) {
                // Recorded as soon as a dialog exists, before any listener is attached.
                RatePrefs.markRateUsShown(getApplicationContext());
                rateUsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        // rateUsDialog is read when the dismiss happens.
                        DialogReleaser.release(rateUsDialog);
                    }
                });
                ((RateUsDialog) rateUsDialog).actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ViewActions.perform(context, ((RateUsDialog) rateUsDialog).actionView);
                    }
                });
                shown = true;
            }
        }

        return shown;
    }

    /**
     * The "action" extra is always either "receive" or "send".
     */
    private void openTransferSession(boolean isReceiver) {
        Intent intent = new Intent(this, TransferSessionActivity.class);
        intent.putExtra("action", isReceiver ? "receive" : "send");
        startActivity(intent);
    }

    @Override
    public final void onGuideClick() {
        startActivity(new Intent(context, WebShareTypeChooserActivity.class));
    }

    /**
     * Holds a strong reference to the activity. It must stay registered only between onCreate and
     * onDestroy.
     */
    static final class ActionReceiver extends BroadcastReceiver {
        private TransferMainActivity activity;

        public ActionReceiver(TransferMainActivity activityP) {
            activity = activityP;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals("com.belvoto.intent.action.show_rate_us_dialog", action)) {
                // Both checks must pass; otherwise the broadcast is ignored.
                if (RatePrefs.shouldShowRateUs(activity.getApplicationContext()) && RateUsChecker.isAllowed(activity.context)) {
                    // Show right away in the foreground, otherwise on the next resume.
                    if (activity.isForeground) {
                        activity.showRateUsDialog();
                    } else {
                        activity.showRateUsOnResume = true;
                    }
                }
            } else if (TextUtils.equals("com.belvoto.intent.action.show_share_speed_dialog", action)) {
                long shareSpeed = intent.getLongExtra("ts_extra_data", 0L);
            }

        }
    }
}
