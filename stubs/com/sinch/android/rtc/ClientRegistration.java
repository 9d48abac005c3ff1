// Stand-in for the Sinch SDK's ClientRegistration: the app hands over its signed credentials here.
package com.sinch.android.rtc;

public interface ClientRegistration {
    void register(String signature, long sequence);
}
