package com.brireza.pushNotification;

import com.brireza.helper.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores the refreshed Firebase token.
 */
public class BaInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // A null token is skipped, keeping any previously stored id.
        PushNotificationUtils.saveRegistrationId(refreshedToken, this);


        // Cleared after saving so the new token is treated as not yet sent.
        AppUtils.clearDeviceAuthTokenSent(this);
    }


}
