package org.galvalor.stark.nativeads.adapter;

import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.ErrorCode;
import unnamed.ImageDownloader;
import unnamed.ImageLoadEvent;
import unnamed.NativeImage;
import unnamed.StatsReporter;

/**
 * Image preload callback. Both outcomes cancel the timeout, deliver or fail at most once, and
 * always report image-load stats. An ad that is not delivered is destroyed.
 */
final class AtheneNative$4 implements ImageDownloader.Callback {
    private String iconUrl;
    private AtheneNative.AtheneNativeAd ad;
    private AtheneNative adapter;
    private String imageUrl;
    private ArrayList ads;

    AtheneNative$4(AtheneNative AtheneNative, String str, AtheneNative.AtheneNativeAd atheneNativeAd, String str2, ArrayList arrayList) {
        this.adapter = AtheneNative;
        this.iconUrl = str;
        this.ad = atheneNativeAd;
        this.imageUrl = str2;
        this.ads = arrayList;
    }

    @Override
    public final void onSuccess(ArrayList<NativeImage> arrayList) {
        adapter.handler.removeCallbacksAndMessages(null);
        // An empty or null image list counts as a download failure.
        if (arrayList == null || arrayList.isEmpty()) {
            onFailure(ErrorCode.IMAGE_DOWNLOAD_FAILURE);
            return;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            NativeImage image = arrayList.get(i);
            if (image != null) {
                // The icon URL is checked first, so when both URLs are equal only iconImage is
                // replaced.
                if (!TextUtils.isEmpty(this.iconUrl) && this.iconUrl.equals(image.url)) {
                    this.ad.iconImage = image;
                } else if (!TextUtils.isEmpty(this.imageUrl) && this.imageUrl.equals(image.url)) {
                    this.ad.mainImage = image;
                }
            }
        }

        // The ads are delivered even if no image matched a URL.
        if (adapter.listener != null) {
            adapter.listener.onLoaded(this.ads);
            adapter.listener = null;
        } else {
            this.ad.destroy();
        }

        StatsReporter.report(adapter.context, new ImageLoadEvent(this.ad.getGlobalId()).setAdInfo(adapter.requestParams, this.ad.source.sourceTag, this.ad.adId, ErrorCode.RESULT_0K).setExtra("0"));
    }

    @Override
    public final void onFailure(ErrorCode errorCode) {
        adapter.handler.removeCallbacksAndMessages(null);
        if (adapter.listener != null) {
            adapter.listener.onLoadFailed(errorCode);
            adapter.listener = null;
        }
        ad.destroy();
        // Reported even when the listener was already gone.
        StatsReporter.report(adapter.context, new ImageLoadEvent(ad.getGlobalId()).setAdInfo(adapter.requestParams, ad.source.sourceTag, ad.adId, errorCode).setExtra("0"));
    }
}
