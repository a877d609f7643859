/*
 * Shows a deleting animation, then the outcome and, when one is loaded, a native ad. The
 * constructor builds the views and starts the animation. onCreate sizes the window, reads the
 * cancel flags and a delay from a config backed by remote values, and posts a delayed message.
 * showAd goes past its gate only once the delay has elapsed (set in handleMessage) and the caller
 * has set deleteFinished. So whichever of handleMessage and the caller's own showAd call comes
 * last shows the result. The caller sets deleteSucceeded together with deleteFinished.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvoto.filemanager.widget.FileDelAnimView;
import com.belvoto.transfer.TheApplication;

import org.galvalor.ship.R;

public final class FileDeletingDialog extends Dialog implements View.OnClickListener, WeakHandler.Receiver {
    /**
     * Carries the delayed message back to handleMessage and is released when the window detaches.
     */
    private WeakHandler handler = new WeakHandler(this);
    private TextView statusView;
    private TextView adTitleView;
    private View adContainer;
    private FileDelAnimView animView;
    private TextView adButton;
    private View closeButton;

    /**
     * Set only by handleMessage once the delay has passed.
     */
    private boolean delayElapsed;

    /**
     * Set by the caller together with deleteSucceeded before it calls showAd.
     */
    public boolean deleteFinished;

    public boolean deleteSucceeded;

    public FileDeletingDialog(Context context) {
        super(context, R.style.dialog);
        // The content is set in the constructor, so the views exist before onCreate.
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.filemanager_file_del_ad_dialog);
        animView = (FileDelAnimView) findViewById(com.ameliorate.fm.R.id.iv_file_deleting);
        animView.setVisibility(View.VISIBLE);
        if (animView.deleteAnimation != null) {
            animView.deleteAnimation.start();
        }
        adContainer = findViewById(com.ameliorate.fm.R.id.ll_file_del_ad);
        statusView = (TextView) findViewById(com.ameliorate.fm.R.id.tv_file_del_status);
        statusView.setText(context.getString(com.ameliorate.fm.R.string.filemanager_file_deleting,
                context.getString(com.ameliorate.fm.R.string.filemanager_delete)));
        closeButton = findViewById(com.ameliorate.fm.R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams dialogAttr = dialogWindow.getAttributes();
        final int margin = getContext().getResources()
                .getDimensionPixelSize(com.ameliorate.fm.R.dimen.dialog_margin_horizontal);
        dialogAttr.width = TheApplication.screenWidth - margin * 2;
        dialogAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogAttr);
        FileDelAdConfig config = FileDelAdConfig.getInstance(getContext().getApplicationContext());
        // remote values outside 0..1 are treated as 0
        boolean outsideCancelable = false;
        if (config != null) {
            // The config's local int is only the fallback passed to the remote lookup, and the
            // remote result decides. For example, 1 allows cancelling by touching outside, while 2
            // is clamped to 0 and does not.
            int defaultValue = config.getInt("file_del.native.ad.dialog.outside.cancelable", 0);
            long value = config.remoteValues.getLong(config.context, "baNEllm", (long) defaultValue);
            outsideCancelable = (value < 0L || value > 1L ? 0L : value) == 1L;
        }
        setCanceledOnTouchOutside(outsideCancelable);
        boolean backCancelable = false;
        if (config != null) {
            int defaultValue = config.getInt("file_del.native.ad.dialog.back.cancelable", 0);
            long value = config.remoteValues.getLong(config.context, "ufK3jH", (long) defaultValue);
            backCancelable = (value < 0L || value > 1L ? 0L : value) == 1L;
        }
        setCancelable(backCancelable);
        long delay;
        // Without a config the delay is 3000 ms. Otherwise it is a seconds value (default 3,
        // negatives replaced by 3) times 1000: 5 gives 5000 ms, -1 gives 3000 ms and 0 fires at
        // once.
        if (config == null) {
            delay = 3000L;
        } else {
            long defaultSeconds = config.getLong("file_del.native.ad.progress.delay.for.ad.sec", 3L);
            long seconds = config.remoteValues.getLong(config.context, "bc1sEq", defaultSeconds);
            delay = (seconds < 0L ? 3L : seconds) * 1000L;
        }
        // handleMessage does not check what, so the tag 0 is never read.
        handler.sendEmptyMessageDelayed(0, delay);
    }

    @Override
    public final void handleMessage(Message msg) {
        delayElapsed = true;
        showAd();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.release();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case com.ameliorate.fm.R.id.iv_close:
                dismiss();
                break;
        }
    }

    public final void showAd() {
        // Both conditions are needed: the result is not shown before the minimum delay, nor before
        // deletion ends.
        if (!deleteFinished || !delayElapsed) {
            return;
        }
        if (animView.deleteAnimation != null) {
            animView.deleteAnimation.stop();
        }
        // The finished state (result text and close button) is applied on every call that passes
        // the gate.
        animView.setVisibility(View.INVISIBLE);
        statusView.setText(deleteSucceeded ? com.ameliorate.fm.R.string.filemanager_deletion_complete
                : com.ameliorate.fm.R.string.filemanager_deletion_failed);
        closeButton.setVisibility(View.VISIBLE);
        // A visible ad container means an ad was already bound, so repeated calls skip rebinding
        // it.
        if (adContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        FileDelAdManager adManager = FileDelAdManager.getInstance(getContext());
        NativeAd ad = adManager.hasAd() ? adManager.nativeAd : null;
        // Without a usable ad the dialog keeps just the result text and the close button.
        if (ad == null || ad.getAdContent() == null) {
            return;
        }
        NativeAdContent adObject = ad.getAdContent();
        adTitleView = (TextView) findViewById(com.ameliorate.fm.R.id.ad_title);
        adButton = (TextView) findViewById(com.ameliorate.fm.R.id.btn_act);
        adTitleView.setText(adObject.title);
        // An empty call-to-action falls back to the app's generic OK label.
        if (!TextUtils.isEmpty(adObject.callToAction)) {
            adButton.setText(adObject.callToAction);
        } else {
            adButton.setText(getContext().getString(com.ameliorate.fm.R.string.ok));
        }
        // The binder maps the container's view ids so the ad can register its title, button and
        // choice views.
        NativeViewBinder.Builder adViewBinder = new NativeViewBinder.Builder(adContainer);
        adViewBinder.adChoiceViewId = R.id.ad_choice;
        adViewBinder.titleViewId = com.ameliorate.fm.R.id.ad_title;
        adViewBinder.callToActionViewId = com.ameliorate.fm.R.id.btn_act;
        NativeViewBinder adViewHolder = adViewBinder.build();
        ad.registerViews(adViewHolder);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onBackPressed() {
        // super cancels only when the dialog is cancelable. The follow-up dismiss closes it
        // anyway, so back always closes the dialog even when backCancelable is false.
        super.onBackPressed();
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception ignored) {
        }
    }

}
