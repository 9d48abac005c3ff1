// Stand-in for the Sinch SDK's CallEndCause.
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE, HUNG_UP, CANCELED, DENIED, TIMEOUT, FAILURE
}
