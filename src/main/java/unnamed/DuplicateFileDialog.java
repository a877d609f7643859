/*
 * Asks for a new name when a file clashes with one already in the target, and offers cancel,
 * overwrite, or confirm with the edited name. The constructor gathers the names of the target's
 * visible non-directory children. afterTextChanged enables OK only for a trimmed name that is
 * non-empty, differs from the original and is not among those names. Every button dismisses the
 * dialog, then reports the choice to the callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ameliorate.fm.R;
import com.belvoto.transfer.TheApplication;

import java.util.ArrayList;
import java.util.HashSet;

public final class DuplicateFileDialog extends Dialog implements TextWatcher, View.OnClickListener {

    private final FileItem originalFile;
    private final String originalName;
    private EditText nameEdit;
    /**
     * Only visible files are recorded, so a name that matches a hidden file or a folder does not
     * block OK.
     */
    private final HashSet<String> existingNames;
    private DuplicateFileCallback callback;
    private TextView positiveButton;

    public DuplicateFileDialog(Context context, FileItem originalfFile, ArrayList<FileItem> targetChildren, DuplicateFileCallback cb) {
        super(context);
        this.originalFile = originalfFile;
        // The display name is both the edit's starting text and what the OK check compares
        // against, while existingNames is built from getName.
        this.originalName = originalfFile.getDisplayName();
        existingNames = new HashSet<>();
        for (FileItem file : targetChildren) {
            if (!file.isHidden() && !file.isDirectory()) {
                existingNames.add(file.getName());
            }
        }
        callback = cb;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filemanager_duplciate_files_dialog);
        nameEdit = (EditText) findViewById(android.R.id.edit);
        // The watcher is attached before setText, so setText fires afterTextChanged. At that
        // moment positiveButton is still null, which is why that method guards against null.
        nameEdit.addTextChangedListener(this);
        nameEdit.setText(originalName);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        positiveButton = (TextView) findViewById(R.id.btnOK);
        positiveButton.setOnClickListener(this);
        // Disabled explicitly because the guarded check skipped the button during setText. The
        // starting text equals originalName, so OK must start off.
        positiveButton.setEnabled(false);
        findViewById(R.id.btnOverwrite).setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams dialogAttr = dialogWindow.getAttributes();
        final int margin = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog_margin_horizontal);
        dialogAttr.width = TheApplication.screenWidth - margin * 2;
        dialogAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogAttr);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public final void onClick(View v) {
        // Dismissal happens for every button, even when there is no callback.
        dismiss();
        if (callback != null) {
            int id = v.getId();
            if (id == R.id.btnCancel) {
                nameEdit.getText().toString();
                callback.onCancel();
            } else if (id == R.id.btnOverwrite) {
                // Overwrite and confirm both pass the raw edit text. Only the enable check trims
                // it.
                callback.onOverwrite(originalFile, nameEdit.getText().toString());
            } else if (id == R.id.btnOK) {
                callback.onConfirm(originalFile, nameEdit.getText().toString());
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // For example, "  report.txt " becomes "report.txt". OK is enabled only if that is
        // non-empty, not equal to originalName and not in existingNames.
        String name = s.toString().trim();
        if (positiveButton != null) {
            positiveButton.setEnabled(name.length() > 0 && !TextUtils.equals(name, originalName)
                    && !existingNames.contains(name));
        }
    }

    public interface DuplicateFileCallback {
        void onCancel();

        void onConfirm(FileItem originalFile, String targetName);

        void onOverwrite(FileItem originalFile, String targetName);
    }
}
