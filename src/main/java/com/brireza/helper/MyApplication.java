package com.brireza.helper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.brireza.R;
import com.brireza.NetworkStateReceiver;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.activities.CallScreenActivity;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.InterstitialAd;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.video.VideoController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;

/**
 * Process-wide holder for the Sinch binding and credentials, the network receiver and both ad
 * sources. adState is null until native ads load, "1" once they have, and "0" when ads are hidden
 * or retries are used up.
 */
public class MyApplication extends Application implements
        ServiceConnection, NativeAdsManager.Listener {
    private SinchService.LocalBinder sinchBinder;
    private String sinchSignature;
    private long sinchSequence;
    private NetworkStateReceiver networkStateReceiver;
    private boolean videoCall;

    // Facebook ad
    private NativeAdsManager facebookAdsManager;
    private String adState = null;
    private boolean adToggle = false;
    private int failedAdCount = 0;
    private int adMode = 1;

    // Google ad
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable crash reporting
        Fabric.with(this, new Crashlytics());

        // Register this application to receive network change
        // notifications
        try {
            // The receiver is registered on the application context, so it lives as long as the
            // process. A failure here only leaves networkStateReceiver null, which the setReceiver
            // methods tolerate.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            networkStateReceiver = new NetworkStateReceiver();
            getApplicationContext().registerReceiver(this.networkStateReceiver,
                    intentFilter);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        try {
            // BIND_AUTO_CREATE creates SinchService if needed. The binder arrives later in
            // onServiceConnected, so sinchBinder stays null until then.
            Intent intent = new Intent(this, SinchService.class);
            getApplicationContext().bindService(intent,
                    this, BIND_AUTO_CREATE);
        } catch (Exception e) {
            CrashLogger.logSinch(e);
        }

        // Reset the VM policy to a permissive one
        try {
            // A builder with no detections enabled makes StrictMode report no VM-level violations.
            StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                    .build();
            StrictMode.setVmPolicy(policy);
        } catch (Exception e) {
            CrashLogger.logStrictMode(e);
        }

        // adMode is read once per process, so a changed preference only applies after a restart.
        adMode = PreferenceStore.getAdMode(this);
        initInterstitialAd();
        loadFacebookAd();
    }

    @Override
    public void onServiceConnected(ComponentName componentName,
                                   IBinder iBinder) {
        try {
            // Only the SinchService binding is handled; any other component leaves the binder
            // untouched.
            if (SinchService.class.getName().equals(
                    componentName.getClassName())) {
                sinchBinder = (SinchService.LocalBinder) iBinder;
                // Credentials may already be stored by now, so a start is tried as soon as the
                // binder exists.
                startSinchIfReady();
            }
        } catch (Exception e) {
            // A failed cast or start leaves the app treated as unbound, so the call methods return
            // early.
            CrashLogger.logSinch(e);
            this.sinchBinder = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        try {
            if (SinchService.class.getName().equals(
                    componentName.getClassName())) {
                sinchBinder = null;
            }
        } catch (Exception e) {
            CrashLogger.logSinch(e);
            this.sinchBinder = null;
        }
    }

    /**
     * Save credentials from an API response
     *
     * @param response The response from the API
     */
    public void storeSinchCredentials(JSONObject response) {
        // Both fields reset together: if sinch_seq parses but sinch_sig is missing, the sequence
        // also goes back to 0.
        try {
            // Save the signature and sequence
            sinchSequence = response.getLong("sinch_seq");
            sinchSignature = response.getString("sinch_sig");
        } catch (Exception e) {
            // If no credentials, set the signature to null
            this.sinchSequence = 0;
            this.sinchSignature = null;
        }
    }

    /**
     * Takes the Sinch credentials from the session a reply carried, then starts Sinch if it can.
     */
    public void updateSessionData(JSONObject sessionData) {
        storeSinchCredentials(sessionData);
        startSinchIfReady();
    }

    /**
     * Determine whether the current user has credentials that can be used to
     * authorise with Sinch
     *
     * @return True if credentials are available, false otherwise
     */
    boolean hasSinchCredentials() {
        // All four must hold. A sequence of 0 or an empty signature counts as no credentials.
        return SessionManager.getUserId(getApplicationContext()) != null
                && sinchSignature != null
                && sinchSignature.length() > 0
                && sinchSequence > 0;
    }

    /**
     * Get the Sinch signature
     *
     * @return The Sinch signature
     */
    String getSinchSignature() {
        return sinchSignature;
    }

    /**
     * Get the Sinch sequence
     *
     * @return The Sinch sequence
     */
    long getSinchSequence() {
        return sinchSequence;
    }

    /**
     * Start the Sinch client if none of these conditions are true 1. This is
     * already started 2. Not configured on the server 3. No credentials
     */
    public void startSinchIfReady() {
        // Can be called repeatedly. Nothing new is created when the client has started, and the
        // service also ignores a start once it has built a client.
        if (sinchBinder != null && ResourceUtils.isSinchEnabled(getApplicationContext()) && !sinchBinder.isStarted()
                && hasSinchCredentials()) {
            // Register the current user with Sinch
            sinchBinder.startClient(SessionManager.getUserId(getApplicationContext()));
        }
    }

    /**
     * Remember the call type and request a call check for the contact
     *
     * @param callback The callback to execute if it is successful
     * @param contact  The name to call
     * @param video    Whether this is a video call
     * @return True if the Sinch service is bound, false otherwise
     */
    public Boolean prepareCall(ApiCallback callback, String contact,
                               boolean video) {
        // Not bound to the Sinch service yet
        if (this.sinchBinder == null) {
            return false;
        }

        // Kept for placeCall, which runs after the check request's callback and reads this flag
        // rather than taking it as a parameter.
        videoCall = video;
        ApiRequests.checkCanCall(callback, contact);

        return true;
    }

    /**
     * Place a call
     *
     * @param callingActivity The activity to display on
     * @param contact         The user to call
     * @param name            The name of the user to call
     * @param photo           The associated photo
     */
    public void placeCall(ApiCallback callingActivity, String contact,
                          String name, String photo) {
        try {
            // Returns with no toast when unbound or when Sinch is switched off in preferences.
            if (sinchBinder == null || !ResourceUtils.isSinchEnabled(getApplicationContext())) {
                return;
            }

            // The callee's SinchService reads these same keys from the call headers to fill its
            // incoming-call screen.
            Map<String, String> headers = new HashMap<>();
            headers.put("userName",
                    SessionManager.getUsername(getApplicationContext()));
            headers.put("userPhoto",
                    AppUtils.getProfileSnap(getApplicationContext()));
            headers.put("userID",
                    SessionManager.getUserId(getApplicationContext()));
            headers.put("isVideo",
                    String.valueOf(videoCall));

            // headers must be mutable, because makeCall writes isVideo into it again for video
            // calls.
            Call call = sinchBinder.makeCall(contact, headers,
                    videoCall);

            if (call == null) {
                Toast.makeText(this, getString(R.string.call_error),
                        Toast.LENGTH_LONG).show();
            } else {
                String callId = call.getCallId();

                // callingActivity must be an Activity. Any other ApiCallback throws
                // ClassCastException here, which is not caught.
                Intent callScreen = new Intent((Activity) callingActivity,
                        CallScreenActivity.class);
                callScreen.putExtra("CALL_ID", callId);
                callScreen.putExtra("userPhoto", photo);
                callScreen.putExtra("userName", name);
                callScreen.putExtra("userID", contact);
                callScreen.putExtra("isVideo",
                        String.valueOf(videoCall));
                // Needed because startActivity is called on the application context, not on the
                // activity.
                callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(callScreen);
            }
        } catch (MissingPermissionException ex) {
            // The activity receives the result under request code 0; the call is not retried here.
            ActivityCompat.requestPermissions((Activity) callingActivity,
                    new String[]{ex.getRequiredPermission()}, 0);
        }
    }

    /**
     * Get an existing or ongoing call
     *
     * @param callId The ID of the call to identify for
     * @return The call object
     */
    public Call getCall(String callId) {
        if (sinchBinder == null)
            return null;
        return sinchBinder.getCall(callId);
    }

    /**
     * Get the current video controller
     *
     * @return The controller that is used to display video
     */
    public VideoController getVideoController() {
        if (sinchBinder == null)
            return null;
        return sinchBinder.getVideoController();
    }

    /**
     * Set the context for the network state receiver
     *
     * @param context The activity that is currently in focus
     */
    public void setReceiverContext(Context context) {
        // No-op when receiver registration failed in onCreate.
        if (networkStateReceiver == null)
            return;
        networkStateReceiver.setContext(context);
    }

    /**
     * Set the activity for the network state receiver
     *
     * @param activity The activity that is currently in focus
     */
    public void setReceiverActivity(Activity activity) {
        if (networkStateReceiver == null)
            return;
        networkStateReceiver.activity = activity;
    }

    /**
     * Returns without loading once adState is set. Hidden ads set adState to "0". A missing ad
     * unit id leaves both adState and facebookAdsManager null, so shouldShowAd and isAdReady return false.
     */
    private void loadFacebookAd() {
        try {
            if (adState != null)
                return;

            if (PreferenceStore.isAdsHidden(this)) {
                adState = "0";
                return;
            }

            String adUnitId = ResourceUtils.getFbPhotoAdId(this);
            if (adUnitId == null || adUnitId.length() == 0) {
                return;
            }

            // Requests a batch of up to 10 native ads, with all media cached.
            facebookAdsManager = new NativeAdsManager(this,
                    adUnitId, 10);
            facebookAdsManager.setListener(this);
            facebookAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception ex) {
            CrashLogger.logAds(ex);
        }
    }

    /**
     * Each error triggers one reload until failedAdCount reaches 6. That allows at most seven load
     * attempts: the first plus six retries. Error code 1002 stops at once.
     */
    private void handleAdError(int adError) {
        // Give up after 6 retries or when loading too frequently
        if (failedAdCount == 6 || adError == 1002) {
            adState = "0";
            return;
        }

        failedAdCount++;
        try {
            facebookAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception ex) {
            CrashLogger.logAds(ex);
        }
    }

    private void markAdsLoaded() {
        adState = "1";
    }

    /**
     * Check whether the ad can be displayed for the current situation
     */
    public boolean shouldShowAd(int mediaSeq) {
        if (adState == null || adState.equals("0") || facebookAdsManager == null)
            return false;

        // Items at mediaSeq 6 and above always get an ad, whatever adMode is.
        if (mediaSeq >= 6)
            return true;

        // rand runs 1..3 in mode 2 and 1..4 in mode 3. Only a 1 suppresses the ad.
        if (adMode == 2) {
            // Show ads two times out of three
            int rand = (int) (Math.random() * 3.0) + 1;
            return rand > 1;
        } else if (adMode == 3) {
            // Show ads three times out of four
            int rand = (int) (Math.random() * 4.0) + 1;
            return rand > 1;
        }

        // Any other mode alternates. Because adToggle starts false, the first call returns true.
        adToggle = !adToggle;
        return adToggle;
    }

    /**
     * Determine if the facebook ad is ready
     *
     * @return True if the ads manager is set up and ads are not disabled, false otherwise
     */
    public boolean isAdReady() {
        return adState != null && !adState.equals("0") && facebookAdsManager != null;
    }

    public NativeAd getFacebookAd() {
        try {
            // When the batch is used up, null is returned and a new batch is requested. A null
            // facebookAdsManager throws here and also yields null.
            NativeAd ad = facebookAdsManager.nextNativeAd();
            if (ad == null) {
                facebookAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            }
            return ad;
        } catch (Exception ex) {
            AppUtils.logCrashlytics(ex.getMessage());
            return null;
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // A null error is treated as code 0, which counts as an ordinary retry.
        int error = 0;
        if (adError != null)
            error = adError.getErrorCode();

        handleAdError(error);
    }

    @Override
    public void onAdsLoaded() {
        markAdsLoaded();
    }

    private void initInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            // The unit id is chosen once, at startup, from the isNohaAds preference.
            interstitialAd.setAdUnitId(getString(PreferenceStore.isNohaAds(this) ? R.string.noha_interstitial_ad_unit_id : R.string.interstitial_ad_unit_id));
            loadInterstitialAd();
        } catch (Exception e) {
            CrashLogger.logInterstitial(e);
        }
    }

    public void loadInterstitialAd() {
        try {
            // Exceptions are only logged, including the one from a null interstitialAd when init
            // failed.
            interstitialAd.loadAd(AppUtils.buildAdRequest(this));
        } catch (Exception e) {
            CrashLogger.logAds(e);
        }
    }

    public InterstitialAd getInterstitialAd() {
        return this.interstitialAd;
    }
}
