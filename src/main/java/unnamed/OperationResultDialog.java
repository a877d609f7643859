/*
 * Lists the files affected by an operation, with an optional title and message and an OK button.
 * The title id recorded by setTitle and the public contentRes are applied only in onCreate, so
 * both must be set before the dialog is first shown. Every dismissal is reported to DialogHelper.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoto.transfer.TheApplication;

import java.util.ArrayList;

import org.galvalor.ship.R;

public final class OperationResultDialog extends Dialog implements View.OnClickListener {

    private final FileListAdapter adapter;
    /**
     * A string resource id for the message. 0 leaves the layout's own text in place.
     */
    public int contentRes;
    private int titleRes;

    public OperationResultDialog(Context context, ArrayList<FileItem> items) {
        super(context, R.style.dialog);
        adapter = new FileListAdapter((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), items);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.filemanager_file_operation_result_list_dialog);
        findViewById(com.ameliorate.fm.R.id.btnOK).setOnClickListener(this);
        TextView tv = (TextView) findViewById(com.ameliorate.fm.R.id.tvTitle);
        // 0 is skipped so the layout's default title stays.
        if (titleRes != 0) {
            tv.setText(titleRes);
        }
        tv = (TextView) findViewById(com.ameliorate.fm.R.id.tvContent);
        if (contentRes != 0) {
            tv.setText(contentRes);
        }
        ListView lv = (ListView) findViewById(com.ameliorate.fm.R.id.lv);
        lv.setAdapter(adapter);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams dialogAttr = dialogWindow.getAttributes();
        final int margin = getContext().getResources()
                .getDimensionPixelSize(com.ameliorate.fm.R.dimen.dialog_margin_horizontal);
        dialogAttr.width = TheApplication.screenWidth - margin * 2;
        dialogAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogAttr);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Runs for every dismissal path, whether OK, back or an outside touch, since cancelling
        // also dismisses.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                DialogHelper.onDialogDismissed(OperationResultDialog.this);
            }
        });
    }

    @Override
    public final void setTitle(int resId) {
        super.setTitle(resId);
        titleRes = resId;
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }

}
