// Stand-in for the Sinch calling SDK's entry point (com.sinch.android.rtc.Sinch). No audio, video or network.
package com.sinch.android.rtc;

public class Sinch {
    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
