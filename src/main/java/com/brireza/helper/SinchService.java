package com.brireza.helper;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brireza.activities.IncomingCallScreenActivity;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.video.VideoController;

import java.util.Map;

/**
 * Bound service that owns the single SinchClient. MyApplication binds to it and drives it through
 * LocalBinder. The client is torn down in onDestroy or when it fails.
 */
public class SinchService extends Service {
    interface StartCallback {
        void onStarted();

        void onFailed(SinchError error);
    }

    private static final String TAG = SinchService.class.getSimpleName();
    private SinchClient sinchClient;
    private LocalBinder localBinder = new LocalBinder();
    private String userId;
    private StartCallback startCallback;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only a started client is terminated; a client still starting when the service dies is
        // left as is.
        if (sinchClient != null && sinchClient.isStarted()) {
            sinchClient.terminate();
        }
        super.onDestroy();
    }

    /**
     * Retrieve the application key from the string resources
     *
     * @return The application key as configured in Sinch
     */
    private String getApplicationKey() {
        return ResourceUtils.getStringResource(getApplicationContext(), "sinch_key");
    }

    /**
     * Initialise the Sinch client with the userId
     *
     * @param userId The userId associated with this application
     */
    private void startClient(final String userId) {
        // A client is built only once. Later calls, even with a different userId, are ignored
        // until onClientFailed clears sinchClient.
        if (sinchClient != null || userId == null) {
            return;
        }

        this.userId = userId;
        sinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(userId)
                .applicationKey(getApplicationKey()).environmentHost(getEnvironmentHost()).build();

        sinchClient.setSupportCalling(true);
        sinchClient.startListeningOnActiveConnection();

        // Listeners are attached before start() so that start-up and incoming-call events reach
        // them.
        sinchClient.addSinchClientListener(new ClientListener());
        // Set native calls to true
        sinchClient.getCallClient().setRespectNativeCalls(true);
        sinchClient.getCallClient().addCallClientListener(
                new CallListener());

        sinchClient.start();
    }

    /**
     * Determine if the Sinch client has started
     *
     * @return True if the client has started, false otherwise
     */
    private boolean isClientStarted() {
        return sinchClient != null && sinchClient.isStarted();
    }

    public class LocalBinder extends Binder {
        /**
         * Initialise a call for the given user and return the controls for the call
         *
         * @param userId The userId to make the call to
         */
        public Call makeCall(String userId, Map<String, String> headers,
                             boolean videoCall) {
            // A null return makes MyApplication.placeCall show the call error toast.
            if (sinchClient == null) {
                return null;
            }

            if (videoCall) {
                // Overwrites the caller's isVideo header with "true", so the map passed in must be
                // mutable.
                headers.put("isVideo",
                        String.valueOf(true));
                return sinchClient.getCallClient().callUserVideo(userId,
                        headers);
            }

            return sinchClient.getCallClient().callUser(userId, headers);
        }

        /**
         * Determines whether the client has started or not
         *
         * @return True if the client has started, false otherwise
         */
        public boolean isStarted() {
            return isClientStarted();
        }

        /**
         * Starts the client with a specific user
         *
         * @param userId The user to start the client with
         */
        public void startClient(String userId) {
            SinchService.this.startClient(userId);
        }

        /**
         * Get an existing or ongoing call
         *
         * @param callId The ID of the call to identify for
         * @return The call object
         */
        public Call getCall(String callId) {
            // Requires a built client; a null sinchClient throws here.
            return sinchClient.getCallClient().getCall(callId);
        }

        /**
         * Get the current video controller
         *
         * @return The controller that is used to display video
         */
        public VideoController getVideoController() {
            return sinchClient.getVideoController();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    /**
     * Retrieve the environment host for creating the Sinch client
     *
     * @return The environment host
     */
    private String getEnvironmentHost() {
        return "clientapi.sinch.com";
    }

    private class ClientListener implements SinchClientListener {
        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            if (startCallback != null) {
                startCallback.onFailed(error);
            }
            // Clearing the field lets a later startClient build a new client.
            sinchClient.terminate();
            sinchClient = null;
        }

        @Override
        public void onClientStarted(SinchClient client) {
            Log.d(TAG, "SinchClient started");

            if (startCallback != null) {
                startCallback.onStarted();
            }
        }

        @Override
        public void onClientStopped(SinchClient client) {
            Log.d(TAG, "SinchClient stopped");
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            // Levels other than these five are dropped.
            switch (level) {
                case Log.DEBUG:
                    Log.d(area, message);
                    break;
                case Log.ERROR:
                    Log.e(area, message);
                    break;
                case Log.INFO:
                    Log.i(area, message);
                    break;
                case Log.VERBOSE:
                    Log.v(area, message);
                    break;
                case Log.WARN:
                    Log.w(area, message);
                    break;
            }
        }

        @Override
        public void onRegistrationCredentialsRequired(
                SinchClient client, ClientRegistration clientRegistration) {
            // Obtain the signature and sequence from the application
            MyApplication app = (MyApplication) getApplicationContext();

            // Without credentials register is never called, so registration stays pending.
            if (app.hasSinchCredentials()) {
                clientRegistration.register(app.getSinchSignature(), app.getSinchSequence());
            }
        }
    }

    private class CallListener implements CallClientListener {
        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Log.d(TAG, "Incoming call");

            // Do not display the incoming call screen
            // if we are locked
            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

            // While the keyguard is active no screen is shown. The call itself is neither answered
            // nor declined here.
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                return;
            }

            Intent intent = new Intent(SinchService.this, IncomingCallScreenActivity.class);
            intent.putExtra("CALL_ID", call.getCallId());
            // If a header lookup throws, the screen still opens with CALL_ID and whatever extras
            // were set before the failure.
            try {
                intent.putExtra("userName", call.getHeaders().get("userName"));
                intent.putExtra("userPhoto", call.getHeaders().get("userPhoto"));
                intent.putExtra("userID", call.getHeaders().get("userID"));
                intent.putExtra("isVideo", call.getHeaders().get("isVideo"));
            } catch (Exception e) {
                CrashLogger.logSinch(e);
            }
            // Required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
