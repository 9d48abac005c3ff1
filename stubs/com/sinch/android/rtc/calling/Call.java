// Stand-in for the Sinch SDK's Call: no media. It goes to PROGRESSING on the main looper; answer()
// establishes it, hangup() ends it (HUNG_UP, or CANCELED if never established) and drops it from
// its CallClient. A listener is told each change, and on being added, of the state the call is in.
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sinch.android.rtc.video.VideoCallListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Call {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String id = UUID.randomUUID().toString();
    private final Map<String, String> headers;
    private final Map<String, Call> calls;
    private final List<CallListener> listeners = new ArrayList<>();
    private CallState state = CallState.INITIATING;
    private CallEndCause endCause = CallEndCause.NONE;
    private long established, ended;

    Call(Map<String, String> headers, Map<String, Call> calls) {
        this.headers = headers;
        this.calls = calls;
        calls.put(id, this);
        // With no network, the move to PROGRESSING is only posted; a call answered or hung up
        // before it runs skips it.
        main.post(() -> {
            if (state == CallState.INITIATING) setState(CallState.PROGRESSING);
        });
    }

    public String getCallId() {
        return id;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public CallState getState() {
        return state;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
        CallState now = state;
        main.post(() -> {
            if (state == now) tell(listener);
        });
    }

    public void answer() {
        // Accepted on any call not yet established, outgoing ones included, since no remote side
        // exists to answer them.
        if (state.compareTo(CallState.ESTABLISHED) < 0) {
            established = SystemClock.elapsedRealtime();
            setState(CallState.ESTABLISHED);
        }
    }

    public void hangup() {
        if (state != CallState.ENDED) {
            endCause = state == CallState.ESTABLISHED ? CallEndCause.HUNG_UP : CallEndCause.CANCELED;
            ended = SystemClock.elapsedRealtime();
            calls.remove(id);
            setState(CallState.ENDED);
        }
    }

    public CallDetails getDetails() {
        long end = ended == 0 ? SystemClock.elapsedRealtime() : ended;
        return new CallDetails(established == 0 ? 0 : (int) ((end - established) / 1000), endCause);
    }

    private void setState(CallState state) {
        this.state = state;
        for (CallListener listener : new ArrayList<>(listeners)) tell(listener);
    }

    private void tell(CallListener listener) {
        switch (state) {
            case PROGRESSING:
                listener.onCallProgressing(this);
                break;
            case ESTABLISHED:
                listener.onCallEstablished(this);
                // Only video calls get video listeners, so this is where a video call's track arrives.
                if (listener instanceof VideoCallListener) ((VideoCallListener) listener).onVideoTrackAdded(this);
                break;
            case ENDED:
                listener.onCallEnded(this);
                break;
        }
    }
}
