/*
 * Shows paste progress: items done out of the total, plus the icon and name of the current item. A
 * worker calls postProgress, which forwards the count and item through the WeakHandler to
 * handleMessage on the main thread. The Cancel button, back or an outside touch notifies the
 * PasteCancelListener; OK only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoto.transfer.TheApplication;

import org.galvalor.ship.R;

public final class FilePasteDialog extends Dialog
        implements DialogInterface.OnCancelListener, View.OnClickListener, WeakHandler.Receiver {
    /**
     * Fixed at construction and used as the denominator of the progress text.
     */
    private final int total;
    private TextView progressView;
    private ImageView iconView;
    private TextView nameView;
    private PasteCancelListener callback;

    private WeakHandler handler = new WeakHandler(this);

    public FilePasteDialog(Context context, int count, PasteCancelListener origin) {
        super(context, R.style.dialog);
        total = count;
        callback = origin;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.filemanager_file_paste_dialog);
        progressView = (TextView) findViewById(com.ameliorate.fm.R.id.tvProgress);
        iconView = (ImageView) findViewById(com.ameliorate.fm.R.id.ivItemIcon);
        nameView = (TextView) findViewById(com.ameliorate.fm.R.id.tvItemContent);
        findViewById(com.ameliorate.fm.R.id.btnCancel).setOnClickListener(this);
        findViewById(com.ameliorate.fm.R.id.btnOK).setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams dialogAttr = dialogWindow.getAttributes();
        final int margin = getContext().getResources()
                .getDimensionPixelSize(com.ameliorate.fm.R.dimen.dialog_margin_horizontal);
        dialogAttr.width = TheApplication.screenWidth - margin * 2;
        dialogAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogAttr);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnCancelListener(this);
    }

    public final void postProgress(int progress, FileItem file) {
        // A null file posts nothing, so handleMessage can rely on a non-null obj.
        if (file != null) {
            Context c = getContext();
            // Unwraps one ContextWrapper level so that a wrapped Activity is still detected.
            // Posting stops once that activity is finishing.
            if (c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c instanceof Activity && ((Activity) c).isFinishing()) {
                return;
            }
            // The remaining count travels as msg.what and the file as msg.obj.
            handler.sendMessage(handler.obtainMessage(progress, file));
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!isShowing()) {
            return;
        }
        // msg.what carries the number of items still remaining
        final int progress = msg.what;
        FileItem file = (FileItem) msg.obj;
        // For example, total 10 with progress 3 shows "7/10".
        progressView.setText(total - progress + "/" + total);
        nameView.setText(file.getName());
        // Picks the folder icon for directories and the file icon otherwise.
        iconView.setImageResource(file.isDirectory() ?
                cn.tranpus.R.drawable.icon_item_folder : com.ameliorate.fm.R.drawable.icon_item_file);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.release();
    }

    @Override
    public final void onClick(View v) {
        // dismiss does not fire onCancel, so a Cancel click calls onCancelled once, here.
        dismiss();
        int id = v.getId();
        if (id == com.ameliorate.fm.R.id.btnCancel && callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onCancelled();
        }
    }

    public interface PasteCancelListener {
        void onCancelled();
    }

}
