/*
 * Small file helpers: a delete that treats a missing file as success, and whole-file writes and
 * reads that close their streams even on failure.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    public static boolean deleteFile(File file) {
        // Returns false only when a file exists and can't be deleted.
        return !file.exists() || file.delete();
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return StreamUtils.readAll(in);
        }
    }
}
