// Stand-in for the Sinch SDK's CallClient: calls get a new id and the headers given, and are kept
// until they end, so getCall finds them. Nobody answers: an outgoing call stays PROGRESSING until
// answer() is called on it.
package com.sinch.android.rtc.calling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.MissingPermissionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallClient {
    private final Context context;
    private final List<CallClientListener> listeners = new ArrayList<>();
    private final Map<String, Call> calls = new HashMap<>();

    public CallClient(Context context) {
        this.context = context;
    }

    public void setRespectNativeCalls(boolean respectNativeCalls) {
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    /**
     * userId is dropped: there is no remote side, and the call keeps only the headers.
     */
    public Call callUser(String userId, Map<String, String> headers) {
        return call(headers, Manifest.permission.RECORD_AUDIO);
    }

    public Call callUserVideo(String userId, Map<String, String> headers) {
        return call(headers, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    public Call getCall(String callId) {
        return calls.get(callId);
    }

    private Call call(Map<String, String> headers, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) throw new MissingPermissionException(permission);
        }
        return new Call(headers, calls);
    }

    /**
     * Absent from the real CallClient; SinchClient uses it for relayed pushes.
     */
    public Call incomingCall(Map<String, String> headers) {
        Call call = new Call(headers, calls);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CallClientListener listener : listeners) listener.onIncomingCall(this, call);
        });
        return call;
    }
}
