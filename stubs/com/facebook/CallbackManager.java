// Stand-in for the Facebook SDK's CallbackManager: hands the login activity's result (see LoginManager) to the
// callback registered through LoginManager.registerCallback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    /** Set by LoginManager.registerCallback. */
    public FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * onError is never called here, unlike the SDK; a non-OK result or a missing account counts as
     * a cancel.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 0xface || callback == null) {
            return false;
        }
        String email = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("stubs.account") : null;
        if (email == null) {
            callback.onCancel();
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken("fb:" + email));
            callback.onSuccess(new LoginResult());
        }
        return true;
    }
}
