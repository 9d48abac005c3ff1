// Stand-in for the Sinch SDK's PushPair (used as a type only).
package com.sinch.android.rtc;

public interface PushPair {
}
