// Stand-in for the Sinch SDK's CallDetails: whole seconds since the call was established, and why it ended.
package com.sinch.android.rtc.calling;

/**
 * Lacks the real class's timestamps and error.
 */
public class CallDetails {
    private final int duration;
    private final CallEndCause endCause;

    CallDetails(int duration, CallEndCause endCause) {
        this.duration = duration;
        this.endCause = endCause;
    }

    public int getDuration() {
        return duration;
    }

    public CallEndCause getEndCause() {
        return endCause;
    }

    @Override
    public String toString() {
        return "duration " + duration + " s, end cause " + endCause;
    }
}
