// Stand-in for the Sinch SDK's SinchClient: start() asks the listeners for registration credentials on
// the main looper and is started once they register; relayRemotePushNotificationPayload brings in an
// incoming call whose headers are the payload.
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.video.VideoController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SinchClient {
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private final CallClient callClient;
    private final VideoController videoController;
    private boolean started;

    SinchClient(Context context) {
        callClient = new CallClient(context);
        videoController = new VideoController(context);
    }

    public void setSupportCalling(boolean supportCalling) {
    }

    public void startListeningOnActiveConnection() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Credentials are asked for again even if the client has already started; each call to start
     * repeats the round.
     */
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SinchClientListener listener : listeners) {
                // Signature and sequence are never checked; every call to register sets started
                // and tells every listener again.
                listener.onRegistrationCredentialsRequired(this, (signature, sequence) -> {
                    started = true;
                    for (SinchClientListener l : listeners) l.onClientStarted(this);
                });
            }
        });
    }

    public void terminate() {
        started = false;
        for (SinchClientListener listener : listeners) listener.onClientStopped(this);
    }

    /** An incoming call: its headers are the payload; CallClientListener.onIncomingCall tells of it. */
    public Call relayRemotePushNotificationPayload(Map<String, String> payload) {
        return callClient.incomingCall(payload);
    }
}
