/*
 * Declares only the callback for fetching a set of ad images: success passes the images, failure
 * an ErrorCode.
 */
package unnamed;

import java.util.ArrayList;

public final class ImageDownloader {

    /**
     * Called on the main thread once every image is fetched, or at the first failure.
     */
    public interface Callback {
        void onSuccess(ArrayList<NativeImage> images);

        void onFailure(ErrorCode errorCode);
    }
}
