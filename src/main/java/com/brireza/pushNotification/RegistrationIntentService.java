/*
 * Runs on the IntentService worker thread when started by registerIfNeeded. It fetches the current
 * Firebase Instance ID token and stores it through saveRegistrationId, which ignores a null token.
 */
package com.brireza.pushNotification;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * IntentService that stores the current Firebase token.
 */
public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushNotificationUtils.saveRegistrationId(FirebaseInstanceId.getInstance().getToken(), this);
    }

}
