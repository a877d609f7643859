/*
 * Guards an install with a file lock. tryLock creates the folder, opens the file read-write and
 * asks its channel for a lock without blocking, and release closes both. Both methods are
 * synchronized, so the access and lock fields change only under the instance monitor.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A lock on a file in a folder, held by one process and one caller at a time. release is safe
 * when the lock was not taken.
 */
public final class InstallLock {
    private final File file;
    private RandomAccessFile access;
    private FileLock lock;

    public InstallLock(Context context, String dir, String name) {
        this.file = new File(dir, name);
    }

    public synchronized boolean tryLock() {
        try {
            file.getParentFile().mkdirs();
            access = new RandomAccessFile(file, "rw");
            // tryLock returns null when another process holds the lock.
            // OverlappingFileLockException means this JVM already holds one on the file. Both
            // cases end in release.
            lock = access.getChannel().tryLock();
        } catch (IOException | OverlappingFileLockException e) {
            lock = null;
        }
        // Closes the opened file when no lock was taken, so a failed attempt leaves no open
        // handle.
        if (lock == null) {
            release();
        }
        return lock != null;
    }

    public synchronized void release() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (access != null) {
                access.close();
            }
        } catch (IOException ignored) {
        }
        lock = null;
        access = null;
    }
}
