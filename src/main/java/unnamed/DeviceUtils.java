package unnamed;

import android.content.Context;

public final class DeviceUtils {

    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }
}
