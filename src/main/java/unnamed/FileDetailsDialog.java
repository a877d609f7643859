/*
 * Shows details for a selection. A single item gets name, location, modification time, size and
 * contents; several items get an optional location, size and contents. Size and contents start as
 * "0". A background thread computes {files, folders, bytes} and posts it through the WeakHandler,
 * and handleMessage writes formatted text into the two shared entry objects and refreshes the
 * adapter. The adapter's rows are display-only, and OK dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoto.transfer.TheApplication;
import com.belvoto.transfer.utils.DiskScanner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.galvalor.ship.R;

public final class FileDetailsDialog extends Dialog implements View.OnClickListener, WeakHandler.Receiver {

    /**
     * Held by reference. In the multi-item case the background thread iterates it.
     */
    private final Collection<FileItem> selectedItems;
    private final DetailAdapter  adapter;
    /**
     * sizeEntry and containsEntry are the same objects placed in the adapter's list, so
     * handleMessage changes the rows by mutating them in place.
     */
    private       DetailEntry    sizeEntry;
    private       DetailEntry    containsEntry;
    /**
     * Only affects multi-item selections; a single item always shows its location.
     */
    private final boolean        showLocation;

    private WeakHandler handler = new WeakHandler(this);

    public FileDetailsDialog(Context context, Collection<FileItem> selected, boolean showLocation) {
        super(context, R.style.dialog);
        this.selectedItems = selected;
        this.adapter = new DetailAdapter((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.showLocation = showLocation;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ameliorate.fm.R.layout.filemanager_details_dialog);
        final TextView tv = (TextView) findViewById(com.ameliorate.fm.R.id.tvTitle);
        ListView lv = (ListView) findViewById(com.ameliorate.fm.R.id.lv);
        lv.setAdapter(adapter);
        findViewById(com.ameliorate.fm.R.id.btnOK).setOnClickListener(this);
        // An empty selection closes the dialog before any row is built or any scan started, so
        // handleMessage never gets a result. The dismiss is posted: during onCreate the dialog is
        // not showing yet, and a dismiss there would do nothing.
        int count = selectedItems.size();
        if (count == 0) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    dismiss();
                }
            });
            return;
        }
        ArrayList<DetailEntry> entries = new ArrayList<>();
        // The first item from the iterator decides the single-item rows and supplies the location
        // in the multi-item case.
        final FileItem selectedFile = selectedItems.iterator().next();
        sizeEntry = new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_size, "0");
        containsEntry = new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_contains, "0");
        if (count == 1) {
            tv.setText(
                    selectedFile.isDirectory() ? com.ameliorate.fm.R.string.dialog_filemanager_details_title_folder : com.ameliorate.fm.R.string.dialog_filemanager_details_file);
            entries.add(
                    new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_name, selectedFile.getName()));
            entries.add(new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_location,
                    selectedFile.getParent().getPath()));
            entries.add(new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_modification_time,
                    DateFormat.getDateTimeInstance().format(new Date(selectedFile.lastModified()))));
            entries.add(sizeEntry);
            entries.add(containsEntry);
            new Thread() {
                @Override
                public final void run() {
                    if (selectedFile.isDirectory()) {
                        DiskScanner scanner = new DiskScanner();
                        long[] contains = scanner.getContains(selectedFile.getPath());
                        handler.sendMessage(handler.obtainMessage(1, contains));
                    } else {
                        // A plain file is reported as one file, zero folders and its length. For
                        // example, a 2048-byte file gives the formatted 2048 as size and "0
                        // <folders>, 1 <files>" as contents.
                        handler.sendMessage(
                                handler.obtainMessage(1, new long[] { 1, 0, selectedFile.length() }));
                    }
                }
            }.start();

        } else {
            tv.setText(com.ameliorate.fm.R.string.dialog_filemanager_details_title_multiple_selection);
            if (showLocation) {
                entries.add(new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_location,
                        selectedFile.getParent().getPath()));
            }
            sizeEntry = new DetailEntry(com.ameliorate.fm.R.string.dialog_filemanager_details_size, "0");
            entries.add(sizeEntry);
            entries.add(containsEntry);
            new Thread() {
                @Override
                public final void run() {
                    DiskScanner scanner = new DiskScanner();
                    long[] contains = scanner.getContains(selectedItems);
                    handler.sendMessage(handler.obtainMessage(1, contains));
                }
            }.start();
        }
        // The adapter's list is replaced as a whole, and notifyDataSetChanged draws the initial
        // "0" rows before any scan result arrives.
        adapter.entries = entries;
        adapter.notifyDataSetChanged();
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams dialogAttr = dialogWindow.getAttributes();
        final int margin = getContext().getResources()
                .getDimensionPixelSize(com.ameliorate.fm.R.dimen.dialog_margin_horizontal);
        dialogAttr.width = TheApplication.screenWidth - margin * 2;
        dialogAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(dialogAttr);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the handler once the window detaches. handleMessage also checks isShowing, so a
        // late result is dropped.
        handler.release();
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }

    @Override
    public final void handleMessage(Message msg) {
        // Tag 1 is the only one the scan threads send.
        if (isShowing() && msg.what == 1) {
            // counts[0] = files, counts[1] = folders, counts[2] = total size
            long[] counts = (long[]) msg.obj;
            sizeEntry.value = FormatUtils.formatSize(counts[2]);
            StringBuilder sb = new StringBuilder();
            Resources res = getContext().getResources();
            // Folders are listed before files. For example counts = {3, 2, 4096} gives "2 <folders>, 3
            // <files>".
            sb.append(counts[1]).append(" ").append(res.getString(com.ameliorate.fm.R.string.folder_count));
            sb.append(", ").append(counts[0]).append(" ").append(res.getString(com.ameliorate.fm.R.string.file_count));
            containsEntry.value = sb.toString();
            // Needed because the entries were mutated in place, which the list cannot detect on
            // its own.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over DetailEntry rows. The dialog sets entries directly before notifying.
     */
    final class DetailAdapter extends BaseAdapter {
        ArrayList<DetailEntry> entries = new ArrayList<>();

        private LayoutInflater inflater;

        DetailAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public final int getCount() {
            return entries.size();
        }

        @Override
        public final Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Returning false makes every row non-clickable and non-selectable.
         */
        @Override
        public final boolean isEnabled(int position) {
            return false;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is given and stores a holder in the tag, so
            // recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = inflater.inflate(com.ameliorate.fm.R.layout.filemanager_detail_dialog_item, parent,
                        false);
                DetailViewHolder holder = new DetailViewHolder(convertView);
                convertView.setTag(holder);
            }
            DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
            DetailEntry entry = entries.get(position);
            holder.titleView.setText(entry.titleRes);
            holder.contentView.setText(entry.value);
            return convertView;
        }
    }

    final class DetailViewHolder {
        public TextView contentView;
        public TextView titleView;

        public DetailViewHolder(View v) {
            titleView = (TextView) v.findViewById(com.ameliorate.fm.R.id.tvItemTitle);
            contentView = (TextView) v.findViewById(com.ameliorate.fm.R.id.tvItemContent);
        }
    }

    /**
     * One detail row: a string resource id for the label and mutable text for the value.
     */
    static final class DetailEntry {
        public int    titleRes;
        public String value;

        DetailEntry(int titleRes, String value) {
            this.titleRes = titleRes;
            this.value = value;
        }
    }
}
