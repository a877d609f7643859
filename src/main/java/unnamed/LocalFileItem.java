/*
 * Adapts a java.io.File to FileItem, passing names, path, type, hidden flag, time and length
 * through to the File. Children made by listFiles get this item as their explicit parent. An item
 * built with a null parent derives its parent from the file's parent path when asked.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A FileItem on java.io.File.
 */
public final class LocalFileItem implements FileItem {
    private final FileItem parent;
    private final File file;

    public LocalFileItem(FileItem parent, String path) {
        this.parent = parent;
        this.file = new File(path);
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getDisplayName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public FileItem getParent() {
        if (parent != null) {
            return parent;
        }
        // Each call without an explicit parent builds a new item, so two calls return distinct
        // objects. A path with no parent component yields null.
        String parentPath = file.getParent();
        return parentPath == null ? null : new LocalFileItem(null, parentPath);
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isHidden() {
        return file.isHidden();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public List<FileItem> listFiles(boolean includeHidden, FileItemFilter filter) {
        List<FileItem> items = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and this method then
        // returns an empty list.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                FileItem item = new LocalFileItem(this, child.getPath());
                // Hidden children are dropped unless includeHidden is set. A null filter accepts
                // every other child.
                if ((includeHidden || !item.isHidden()) && (filter == null || filter.accept(item))) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
