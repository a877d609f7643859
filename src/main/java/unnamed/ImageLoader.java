/*
 * Fetches ad images through one lazily made Volley queue, backed by a cache named "ad.images".
 * preload requests every url at once and reports a single outcome per call. display fills an
 * ImageView once its image arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad images through a Volley queue with a disk cache: preload fetches them ahead of showing,
 * display shows one in an ImageView.
 */
public final class ImageLoader {
    private static RequestQueue queue;

    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            // Built once on the application context under the class lock, and shared by preload
            // and display.
            queue = new CachedRequestQueue(context.getApplicationContext(), "ad.images", -1, null).getRequestQueue();
        }
        return queue;
    }

    public static void preload(Context context, List<String> urls, final ImageDownloader.Callback callback) {
        final ArrayList<NativeImage> images = new ArrayList<>();
        final int total = urls.size();
        // A one-element array gives the anonymous listeners a failure flag that all requests of
        // this call share. With an empty url list nothing is requested and neither callback runs.
        final boolean[] failed = new boolean[1];
        for (final String url : urls) {
            queue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    images.add(new NativeImage(url));
                    // Images are added in arrival order, not url order. Success fires when the
                    // count reaches total with no failure. E.g. three urls with one error give one
                    // onFailure and no onSuccess.
                    if (!failed[0] && images.size() == total) {
                        callback.onSuccess(images);
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the first error is reported; later errors from the same call are
                    // ignored.
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onFailure(ErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            }));
        }
    }

    public static void display(NativeImage image, final ImageView view) {
        // Passing 0 and 0 as the size limits asks Volley for the image at full size.
        queue(view.getContext()).add(new ImageRequest(image.url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // No error listener is given, so a failed request leaves the view unchanged.
                view.setImageBitmap(response);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, null));
    }
}
