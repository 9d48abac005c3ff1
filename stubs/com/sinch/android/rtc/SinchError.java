// Stand-in for the Sinch SDK's SinchError (used as a type only; the stand-in never fails).
package com.sinch.android.rtc;

public interface SinchError {
}
