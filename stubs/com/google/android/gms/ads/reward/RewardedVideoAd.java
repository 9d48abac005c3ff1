// Stand-in for Google Mobile Ads' RewardedVideoAd: every load reports no fill.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
    /**
     * Always false here, unlike the real class after a successful load.
     */
    public boolean isLoaded() { return false; }
    public void show() {}
    public void resume(Context context) {}
    public void pause(Context context) {}
    public void destroy(Context context) {}

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
