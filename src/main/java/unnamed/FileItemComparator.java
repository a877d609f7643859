/*
 * Puts folders ahead of files, then orders names without case, e.g. folder "b" comes before file
 * "A".
 */
package unnamed;

import java.util.Comparator;

/**
 * Folders before files, each by name without regard to case.
 */
public final class FileItemComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
