// Stand-in for Play services' GoogleSignIn: reads the result that the sign-in intent carries.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInApi.EXTRA_EMAIL);
        if (email == null) // 12501: sign-in cancelled
            return new Task<>(null, new ApiException(new Status(12501)));
        return new Task<>(new GoogleSignInAccount(email), null);
    }
}
