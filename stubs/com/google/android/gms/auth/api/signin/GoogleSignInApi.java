// Stand-in for Play services' GoogleSignInApi. The sign-in intent already carries the answer: the account that
// the system property stubs.account names, or none (cancel). A run hands it back as the activity result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(EXTRA_EMAIL, System.getProperty("stubs.account"));
    }

    /**
     * Changes no state here: later sign-in intents still take their email from stubs.account.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
