// Stand-in for Play services' Smart Lock CredentialsApi. The saved credential is (stubs.account, stubs.password)
// when both system properties are set. The hint picker intent already carries its answer: the email of
// stubs.account, or none; a run hands it back as the activity result.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CredentialsApi {
    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        String id = System.getProperty("stubs.account"), password = System.getProperty("stubs.password");
        if (id == null || password == null)
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
        return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SUCCESS), new Credential(id, password, null)));
    }

    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        String id = System.getProperty("stubs.account");
        Intent intent = new Intent("com.google.android.gms.auth.api.credentials.HINT_PICKER")
                .putExtra(Credential.EXTRA_KEY, id == null ? null : new Credential(id, null, IdentityProviders.GOOGLE));
        // With FLAG_UPDATE_CURRENT and request code 0, each call overwrites the extras of any
        // earlier pending intent made here.
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
