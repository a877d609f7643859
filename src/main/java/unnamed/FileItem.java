/*
 * Describes a file-manager entry by its name, path, parent, type, visibility, time and size. It
 * also lists a folder's children through a FileItemFilter.
 */
package unnamed;

import java.util.List;

/**
 * A file or folder the file manager shows.
 */
public interface FileItem {
    String getName();

    String getDisplayName();

    String getPath();

    /** The folder holding this item, or null at the top of the file system. */
    FileItem getParent();

    boolean isDirectory();

    boolean isHidden();

    long lastModified();

    long length();

    /** The folder's items that pass the filter; hidden ones only when includeHidden. */
    List<FileItem> listFiles(boolean includeHidden, FileItemFilter filter);
}
