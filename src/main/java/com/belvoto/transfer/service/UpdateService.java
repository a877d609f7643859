/*
 * Runs a one-shot task chain for each start. It fetches the update description as text in the
 * background, parses it, and compares its version code with the installed package's. Only when the
 * remote code is strictly newer does it show a notice on the main thread and then download in the
 * background. Every outcome, success or failure, ends in stopSelf for that start id, so the
 * service does not outlive its work.
 */
package com.belvoto.transfer.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.nox.data.NoxInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bolts.Task;
import unnamed.DownloadTaskCallable;
import unnamed.GlobalHolder;
import unnamed.StartDownloadToastCallable;

/**
 * Asks the update service (ConfigStore's update URL) for the newest version; when it is newer
 * than this app, says so on the main thread and downloads it, then stops.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = GlobalHolder.getInstance().configStore.getUpdateUrl();
        // No update URL is configured, so the service stops at once instead of queuing a request.
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Task.callInBackground(() -> NoxInfo.fromJson(get(url))).onSuccessTask(task -> {
            NoxInfo info = task.getResult();
            PackageInfo app = getPackageManager().getPackageInfo(getPackageName(), 0);
            // An equal or lower code means there is no update: remote 12 against installed 12 ends
            // the chain here with a null result.
            if (info.versionCode <= app.versionCode) {
                return Task.forResult(null);
            }
            return Task.call(new StartDownloadToastCallable(this, info), Task.UI_THREAD_EXECUTOR)
                    .onSuccessTask(shown -> Task.callInBackground(new DownloadTaskCallable(this, info)));
        }).continueWith(task -> {
            // continueWith runs whether the chain succeeded or faulted, so a network or parse
            // error still stops the service.
            stopSelf(startId);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return START_NOT_STICKY;
    }

    /**
     * Reads the whole response body into memory in 4096-byte chunks and decodes it as UTF-8; the
     * finally block disconnects even when reading throws.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
