/*
 * Adds an email hint picker to the Google base activity. A new credentials client is built and a
 * hint request limited to Google email accounts is sent. The chosen hint comes back through the
 * activity result.
 */
package com.brireza.helper;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseHintActivity extends BaseGoogleActivity {

    /**
     * Each call builds a new client through createApiClient, and the picker shows a cancel button.
     * Any exception, including a failure to send the intent, goes to CrashLogger.logSmartlockHint
     * instead of reaching the caller.
     */
    protected void requestEmailHint() {
        try {
            GoogleApiClient mGoogleApiClient = createApiClient();
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setEmailAddressIdentifierSupported(true)
                    .setAccountTypes(IdentityProviders.GOOGLE)
                    .build();

            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
            // 5 is the request code of the hint picker result
            startIntentSenderForResult(intent.getIntentSender(), 5, null, 0, 0, 0);
        } catch (Exception e) {
            CrashLogger.logSmartlockHint(e);
        }
    }

}
