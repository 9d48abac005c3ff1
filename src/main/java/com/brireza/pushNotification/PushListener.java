package com.brireza.pushNotification;

import android.content.Intent;

/**
 * Listener for push events
 */
public interface PushListener {

    /**
     * Whenever a new push is received
     */
    void onPushIntent(Intent intent);

    /**
     * After registration is complete
     */
    void onRegistrationComplete();
}
