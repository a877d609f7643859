/*
 * Lets the user browse to a directory, starting from the device's storage roots, and hands the
 * chosen directory to a listener. onStart loads the roots. With exactly one root it opens that
 * root at once; with several it shows them as a top-level list. navigateTo sets currentDir and the
 * path label, then lists only subdirectories on a background task and passes them to the shared
 * adapter; a null target returns to the roots list. onItemClick descends into a tapped entry, and
 * onClick handles the up icon, OK and Cancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvoto.transfer.TheApplication;
import com.belvoto.transfer.widget.EmptyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.galvalor.ship.R;

public final class DirectoryChooserDialog extends Dialog
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EmptyListView listView;
    private final FileListAdapter adapter;
    /**
     * Directory now shown. It is null while the roots list is displayed, and onClick then ignores
     * the up icon and OK.
     */
    private FileItem currentDir;
    private TextView pathView;
    /**
     * Paths of all storage roots. Going up from one of these returns to the roots list instead of
     * to its parent. As a set, repeated onStart calls add no duplicates.
     */
    private HashSet<String> selectedPaths = new HashSet<>();
    /**
     * Top-level entries, one per root. Filled only when there is more than one root, so
     * navigateTo(null) can tell whether a roots list exists.
     */
    private ArrayList<FileItem> dirs = new ArrayList<>();
    private OnDirectoryChosenListener listener;

    public DirectoryChooserDialog(Context context, OnDirectoryChosenListener listener) {
        super(context, R.style.dialog);
        // The adapter is built here so it already exists when onCreate attaches it to the list.
        this.adapter = new FileListAdapter((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.filemanager_directory_chooser_dialog);
        pathView = (TextView) findViewById(com.ameliorate.fm.R.id.tvPath);
        findViewById(com.ameliorate.fm.R.id.ivUp).setOnClickListener(this);
        listView = (EmptyListView) findViewById(com.ameliorate.fm.R.id.filelist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(com.ameliorate.fm.R.id.btnCancel).setOnClickListener(this);
        findViewById(com.ameliorate.fm.R.id.btnOK).setOnClickListener(this);
        Window dialogWindow = getWindow();
        // Colour 0 is fully transparent, so only the layout's own background is visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams dialogAttr = dialogWindow.getAttributes();
        final int margin = getContext().getResources()
                .getDimensionPixelSize(com.ameliorate.fm.R.dimen.dialog_margin_horizontal);
        // The width leaves the margin on both sides. For example, a 1080 px screen with a 48 px
        // margin gives 984 px.
        dialogAttr.width = TheApplication.screenWidth - margin * 2;
        dialogAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogAttr);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        ArrayList<String> dirPaths = StorageUtils.getStoragePaths();
        int count = dirPaths.size();
        // With a single root there is no roots list to go back to: dirs stays empty, so
        // navigateTo(null) later does nothing.
        if (count == 1) {
            String path = dirPaths.get(0);
            selectedPaths.add(path);
            navigateTo(new LocalFileItem(null, path));
        } else {
            // Cleared first so that showing the dialog again does not repeat root entries;
            // currentDir is left as it was.
            dirs.clear();
            for (int i = 0; i < count; i++) {
                String path = dirPaths.get(i);
                selectedPaths.add(path);
                dirs.add(new LocalFileItem(null, path));
            }
            adapter.setItems(dirs);
        }
    }

    private void navigateTo(FileItem dir) {
        // A null target means "show the roots". It only acts when several roots exist; with one
        // root the call leaves the current view untouched.
        if (dir == null) {
            if (dirs.size() > 1) {
                adapter.setItems(dirs);
                currentDir = null;
                pathView.setText(null);
            }
            return;
        }
        currentDir = dir;
        pathView.setText(dir.getPath());
        // The listing runs off the main thread. onPreExecute switches the list's empty view to
        // type 0 while loading, and onPostExecute switches it to type 1 once the items are set.
        AsyncTask<FileItem, Integer, ArrayList<FileItem>> task = new AsyncTask<FileItem, Integer, ArrayList<FileItem>>() {
            @Override
            protected final ArrayList<FileItem> doInBackground(FileItem... params) {
                ArrayList<FileItem> result = new ArrayList<>();
                try {
                    result.addAll(params[0].listFiles(false, new FileItemFilter() {
                        @Override
                        public final boolean accept(FileItem item) {
                            return item.isDirectory();
                        }
                    }));
                    Collections.sort(result, new FileItemComparator());
                } catch (Exception ignored) {
                }
                return result;
            }

            @Override
            protected final void onPostExecute(ArrayList<FileItem> o) {
                super.onPostExecute(o);
                adapter.setItems(o);
                listView.setEmptyType(1);
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                listView.setEmptyType(0);
            }
        };
        task.execute(dir);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == com.ameliorate.fm.R.id.ivUp && currentDir != null) {
            // At a root, up goes back to the roots list, which does nothing when there is only one
            // root. Anywhere else it moves to the parent.
            if (selectedPaths.contains(currentDir.getPath())) {
                navigateTo(null);
            } else {
                navigateTo(currentDir.getParent());
            }
        } else if (id == com.ameliorate.fm.R.id.btnOK && currentDir != null) {
            // The dialog is dismissed before the listener runs, and the listener receives the
            // directory currently shown.
            dismiss();
            if (listener != null) {
                listener.onDirectoryChosen(currentDir);
            }
        } else if (id == com.ameliorate.fm.R.id.btnCancel) {
            dismiss();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds either root entries or subdirectories, and both are FileItems, so the
        // same navigation applies.
        FileItem dir = (FileItem) adapter.getItem(position);
        navigateTo(dir);
    }

    public interface OnDirectoryChosenListener {
        void onDirectoryChosen(FileItem dir);
    }
}
