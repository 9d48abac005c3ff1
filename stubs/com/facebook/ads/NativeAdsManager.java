// Stand-in for Audience Network's NativeAdsManager: ads never fill; each load reports "no fill" to the listener,
// posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdError(AdError.NO_FILL));
    }

    /**
     * Always null here, unlike the SDK, which hands out the next loaded ad.
     */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
