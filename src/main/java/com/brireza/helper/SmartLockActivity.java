/*
 * Signs the user in from credentials saved with Google Smart Lock, for activities that extend this
 * class. requestSavedCredentials sends the request. The result comes back either silently through
 * the callback, or through the picker launched by handleResolution, whose result arrives in
 * onActivityResult with request code 3. Both paths end in handleCredential, which stores an email
 * and password and starts the login. Failures and non-password credentials end in redirectToStart.
 */
package com.brireza.helper;

import android.content.Intent;

import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public abstract class SmartLockActivity extends BaseGoogleActivity implements ApiCallback {

    protected boolean requestSavedCredentials() {
        // Once AppUtils.didEverLogin holds, no request is sent, and no callback will follow.
        if (AppUtils.didEverLogin(this)) {
            return false;
        }
        try {
            // call request and handle response
            GoogleApiClient mCredentialsApiClient = createApiClient();

            CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .build();

            Auth.CredentialsApi.request(mCredentialsApiClient, mCredentialRequest).setResultCallback(
                    new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(CredentialRequestResult credentialRequestResult) {
                            if (credentialRequestResult.getStatus().isSuccess()) {
                                // Credential read without user interaction
                                handleCredential(credentialRequestResult.getCredential(), true);
                            } else {
                                handleResolution(credentialRequestResult.getStatus());
                            }
                        }
                    });
            // True only means the request was sent. The outcome arrives later in onResult.
            return true;
        } catch (Exception e) {
            CrashLogger.logSmartLock(e);
        }
        return false;
    }

    /**
     * Handles status that are received as part of {@link #requestSavedCredentials()} retrieve.
     * If status has resolution then launches it. Else redirects to start.
     */
    private void handleResolution(Status status) {
        boolean handled = false;
        try {
            if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                // Prompt the user to choose a saved credential
                status.startResolutionForResult(this, 3);
                handled = true;
            }
        } catch (Exception e) {
            CrashLogger.logSmartLockResolve(e);
        }
        if (!handled) {
            redirectToStart();
        }
    }

    /**
     * Handles a credential retrieved when requesting credentials.
     */
    private void handleCredential(Credential credential, boolean autoLogin) {
        try {
            boolean hasCredentials = false;
            String accountType = credential.getAccountType();
            // A null account type marks a password credential. The Google and Facebook branches
            // below do nothing, so those credentials leave hasCredentials false and end in
            // redirectToStart.
            if (accountType == null) {
                // Email/password user
                if (credential.getId() != null && credential.getPassword() != null) {
                    AppUtils.saveLoginCredentials(this, credential.getId(), credential.getPassword());
                    hasCredentials = true;
                }
            } else if (accountType.equals(IdentityProviders.GOOGLE)) {
            } else if (accountType.equals(IdentityProviders.FACEBOOK)) {
            }
            if (hasCredentials) {
                // Login reads the stored email and password back, not the credential object.
                ApiRequests.login(this, PreferenceStore.getString(this, "userEmail", null), SessionManager.getUserPassword(this),
                        (autoLogin) ? RequestType.SMARTLOCK_AUTO_LOGIN : RequestType.SMARTLOCK_LOGIN);
                showProgress();
                // Returning here skips redirectToStart. The login outcome comes back through the
                // ApiCallback this class implements.
                return;
            }
        } catch (Exception e) {
            // A null credential or a failing save lands here, and the method then falls through to
            // redirectToStart.
            CrashLogger.logSmartLockGet(e);
        }
        redirectToStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                try {
                    // Credential Read success
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    handleCredential(credential, false);
                    return;
                } catch (Exception e) {
                    CrashLogger.logSmartLockGet(e);
                }
            }
            // Reached for any result code other than RESULT_OK, including a cancelled picker, and
            // after a failed read.
            redirectToStart();
        }
    }

    @Override
    public String getAuthUrl() {
        return "SmartLock";
    }
}
