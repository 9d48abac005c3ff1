/*
 * Puts features behind an optional rewarded video. requestReward either grants the reward at once
 * or offers an ad first, and grantReward stores the reward and calls the subclass hook.
 * pendingRewardType carries the chosen key from the dialog click to the ad callbacks: onRewarded
 * grants it, a failed load grants it anyway, and closing the ad reloads, which clears it. The ad
 * exists only if a subclass calls setupRewardedAd while rewarded ads are enabled and
 * AppUtils.isMale is true. Without it, every request is granted directly. The ad's lifecycle
 * follows onResume, onPause and onDestroy.
 */
package com.brireza.ActivitiesSuper;

import android.content.DialogInterface;

import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.session.SessionStore;
import com.google.android.gms.ads.MobileAds;

public abstract class RewardedAdActivity extends MemberBaseActivity implements com.google.android.gms.ads.reward.RewardedVideoAdListener {


    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    /**
     * Key waiting for the ad's outcome, or null when nothing is pending. loadRewardAd and
     * grantReward both clear it.
     */
    private String pendingRewardType;


    protected abstract void onRewardGranted(String rewardType);

    protected void setupRewardedAd() {
        try {
            if (PreferenceStore.isRewardedEnabled(this) && AppUtils.isMale(this)) {
                rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedAd.setRewardedVideoAdListener(this);
                loadRewardAd();
            }
        } catch (Exception e) {
            CrashLogger.logRewarded(e);
        }
    }

    private void loadRewardAd() {
        // Cleared first, so closing the ad without earning the reward drops the key and grants
        // nothing.
        pendingRewardType = null;
        if (rewardedAd == null)
            return;
        try {
            rewardedAd.loadAd(getString(R.string.noha_ad_reward),
                    AppUtils.buildAdRequest(this));
        } catch (Exception e) {
            CrashLogger.logRewarded(e);
        }
    }

    private boolean showRewardAd(){
        try{
            // Returns false when no ad has loaded yet, and the caller then grants the reward
            // without one.
            if(rewardedAd != null && rewardedAd.isLoaded()) {
               rewardedAd.show();
               return true;
           }else{
               return false;
           }
        }catch (Exception ex) {
            CrashLogger.logRewarded(ex);
            return false;
        }
    }
    private String getRewardMessage(String rewardKey){
        switch (rewardKey){
            case "Gallery":
                return getString(R.string.gallery_rewarded);
            case "Visitors":
                return getString(R.string.visitors_rewarded);
            case "Favs":
                return getString(R.string.favs_rewarded);
            case "Call":
                return getString(R.string.call_rewarded);
            case "Msg":
                return getString(R.string.msg_rewarded);
            default:
                return null;
        }
    }

    /**
     * A false result makes requestReward grant at once. "Call" always offers the ad. "Visitors"
     * offers it only when the new_views session value parses above zero and the reward can be
     * claimed. "Favs" reaches the default and is granted directly.
     */
    private boolean canShowReward(String rewardKey){
        switch (rewardKey) {
            case "Gallery":
                return AppUtils.canClaimReward(this, rewardKey);
            case "Visitors":
                return AppUtils.parseIntOrZero(SessionStore.getSessionValue(this, "new_views")) > 0
                        && AppUtils.canClaimReward(this, rewardKey);
            case "Call":
                return true;
            case "Msg":
                return AppUtils.canClaimReward(this, rewardKey);
            default:
                return false;
        }
    }

    private String getRewardTitle(String rewardKey){
        switch(rewardKey){
            case "Gallery":
                return  getString(R.string.photo_gallery);
            case "Visitors":
                return  getString(R.string.who_viewed_me_fragment_title);
            case "Favs":
                return  getString(R.string.who_fav_me);
            case "Call":
                return  getString(R.string.call_user);
            case "Msg":
                return  getString(R.string.send_message);
            default:
                return  null;

        }
    }

    /**
     * Example: for "Msg" with the ad set up and canClaimReward true, the dialog appears. Tapping
     * watch stores the key and shows the ad, and the grant comes in onRewarded. If the ad has not
     * loaded by the time of the tap, the reward is granted at once.
     */
    protected void requestReward(final String rewardKey) {

        if(rewardedAd == null || !canShowReward(rewardKey)) {
            grantReward(rewardKey);
        }else {
            AppUtils.showAlertDialog(this, R.style.RewardDialogTheme,
                    getRewardMessage(rewardKey), getRewardTitle(rewardKey),
                    getString(R.string.watch_video), getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pendingRewardType = rewardKey;
                            if(!showRewardAd()) {
                                grantReward(pendingRewardType);
                            }


                        }
                    });
        }
    }

    /**
     * A null key does nothing, so a callback that arrives with nothing pending has no effect.
     * Clearing the key after the hook stops a second callback from granting the same reward twice.
     */
    private void grantReward(String rewardKey) {
        if(rewardKey == null)
            return;
        AppUtils.saveReward(this, rewardKey);
        onRewardGranted(rewardKey);
        pendingRewardType = null;
    }



    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
        grantReward(pendingRewardType);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloads so the next request has an ad ready. This also drops any key that has not been
        // granted.
        loadRewardAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errCode) {
        // When a load fails while a key is pending, the user gets the reward without watching.
        if(pendingRewardType != null)
            grantReward(pendingRewardType);

    }

    @Override
    protected void onResume() {
        // The ad is resumed before super.onResume, and paused and destroyed before the matching
        // super calls.
        try {
            if (rewardedAd != null)
                rewardedAd.resume(this);
        } catch (Exception e) {
            CrashLogger.logRewarded(e);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            if (rewardedAd != null)
                rewardedAd.pause(this);
        } catch (Exception e) {
            CrashLogger.logToFabric(e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            if (rewardedAd != null)
                rewardedAd.destroy(this);
        } catch (Exception e) {
            CrashLogger.logToFabric(e);
        }
        super.onDestroy();
    }

}
