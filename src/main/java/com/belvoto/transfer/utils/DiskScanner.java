/*
 * Walks a folder tree depth first and tallies into one three-slot array that add and addChildren
 * fill in place, so each public entry point allocates the array once and returns it after the
 * walk.
 */
package com.belvoto.transfer.utils;

import java.io.File;
import java.util.Collection;

import unnamed.FileItem;

/**
 * Counts what lies under folders: {files, folders, bytes}.
 */
public final class DiskScanner {

    /** What the folder at path holds, not counting the folder itself. */
    public long[] getContains(String path) {
        long[] result = new long[3];
        addChildren(new File(path), result);
        return result;
    }

    /** The items themselves and, for folders, everything under them. */
    public long[] getContains(Collection<FileItem> items) {
        long[] result = new long[3];
        for (FileItem item : items) {
            add(new File(item.getPath()), result);
        }
        return result;
    }

    private static void add(File file, long[] result) {
        if (file.isDirectory()) {
            result[1]++;
            addChildren(file, result);
        } else {
            result[0]++;
            result[2] += file.length();
        }
    }

    private static void addChildren(File dir, long[] result) {
        // listFiles gives null for a plain file or an unreadable folder, so this branch adds
        // nothing; a missing path yields {0, 0, 0}.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child, result);
            }
        }
    }
}
