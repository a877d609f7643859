/*
 * Streams a version's url into a ".part" file beside the target, then renames it into place, so
 * update/<versionCode>.apk appears only when complete. A network or write error deletes the
 * partial file and rethrows. The connection is disconnected in every case.
 */
package unnamed;

import android.content.Context;

import com.nox.data.NoxInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a version's file into the app's files, as update/<versionCode>.apk. It runs on the
 * calling thread; a failed download leaves no file.
 */
public final class DownloadTask {

    public static File target(Context context, NoxInfo info) {
        // E.g. versionCode 42 gives <files>/update/42.apk, so the same version always maps to the
        // same file.
        return new File(new File(context.getFilesDir(), "update"), info.versionCode + ".apk");
    }

    public void execute(Context context, NoxInfo info) throws IOException {
        File target = target(context, info);
        File partial = new File(target.getPath() + ".part");
        // If the folder can't be made, opening the partial file throws, and the catch below
        // deletes it and rethrows.
        FileHelper.createDir(target.getParentFile());
        HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // A failed rename throws and leaves the complete .part file where it is.
        if (!partial.renameTo(target)) {
            throw new IOException("cannot store " + target);
        }
    }
}
