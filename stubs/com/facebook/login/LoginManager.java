// Stand-in for the Facebook SDK's LoginManager. The login starts the Facebook activity for result with an intent
// that already carries the outcome: the account the property stubs.account names (none: cancel). The activity's
// result reaches CallbackManager.onActivityResult through the host's onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
    }

    /**
     * The permissions are ignored, unlike the SDK, which requests them during the login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putExtra("stubs.account", System.getProperty("stubs.account")), 0xface);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
