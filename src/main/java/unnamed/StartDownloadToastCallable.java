/*
 * Shows the nox_start_download_toast string as a long Toast, packaged as a Callable that returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.nox.R;
import com.nox.data.NoxInfo;

import java.util.concurrent.Callable;

public final class StartDownloadToastCallable implements Callable
{
    final Context context;
    final NoxInfo info;

    public StartDownloadToastCallable(final Context context, final NoxInfo info)
    {
        this.context = context;
        this.info = info;
    }

    @Override
    public final Object call() throws Exception
    {
        final ConfigStore configStore = GlobalHolder.getInstance().configStore;
        // Toast needs a thread with a Looper, usually the main thread, so whoever runs this
        // Callable must pick such a thread.
        Toast.makeText(context, context.getString(R.string.nox_start_download_toast), Toast.LENGTH_LONG).show();
        return null;
    }
}
