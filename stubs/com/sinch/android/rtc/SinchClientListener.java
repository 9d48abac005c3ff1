// Stand-in for the Sinch SDK's SinchClientListener.
package com.sinch.android.rtc;

public interface SinchClientListener {
    void onClientFailed(SinchClient client, SinchError error);

    void onClientStarted(SinchClient client);

    void onClientStopped(SinchClient client);

    void onLogMessage(int level, String area, String message);

    void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration registration);
}
