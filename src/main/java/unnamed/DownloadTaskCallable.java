/*
 * Wraps a download of one NoxInfo entry as a Callable: call() runs a new DownloadTask with the
 * stored context and info, then returns null.
 */
package unnamed;

import android.content.Context;

import com.nox.data.NoxInfo;

import java.util.concurrent.Callable;

public final class DownloadTaskCallable implements Callable
{
    final Context context;
    final NoxInfo info;

    public DownloadTaskCallable(final Context context, final NoxInfo info)
    {
        this.context = context;
        this.info = info;
    }

    @Override
    public final Object call() throws Exception
    {
        final ConfigStore configStore = GlobalHolder.getInstance().configStore;
        new DownloadTask().execute(context, info);
        // Null is the only result, so a caller learns only completion or a thrown exception.
        return null;
    }
}
