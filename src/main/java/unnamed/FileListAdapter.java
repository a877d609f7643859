/*
 * Backs a list view with a private copy of file items. Each row is a plain TextView with a folder
 * or file icon on its left. setItems replaces the copy and asks the view to redraw. The inflater
 * is used only for its context.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of file items, each its icon and name.
 */
public final class FileListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Items are copied, so changes to the caller's list reach the view only through setItems.
     */
    private final ArrayList<FileItem> items = new ArrayList<>();

    public FileListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public FileListAdapter(LayoutInflater inflater, ArrayList<FileItem> items) {
        this(inflater);
        this.items.addAll(items);
    }

    public void setItems(List<FileItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't follow an item across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast to TextView because this adapter only ever creates TextViews.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(inflater.getContext());
            // One 8 dp value, converted once per new row, pads the text on all sides and separates
            // it from the icon.
            int padding = ScreenUtils.dpToPx(row.getContext(), 8);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
        }
        FileItem item = items.get(position);
        row.setText(item.getName());
        row.setCompoundDrawablesWithIntrinsicBounds(item.isDirectory() ? cn.tranpus.R.drawable.icon_item_folder
                : com.ameliorate.fm.R.drawable.icon_item_file, 0, 0, 0);
        return row;
    }
}
