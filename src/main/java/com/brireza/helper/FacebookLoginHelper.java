package com.brireza.helper;

import android.content.Context;
import android.content.Intent;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collection;

/**
 * Wraps the shared LoginManager. Login activity results reach the callback only if the host
 * activity forwards them through onActivityResult.
 */
public class FacebookLoginHelper {
    private CallbackManager callbackManager;

    public FacebookLoginHelper(final MemberBaseActivity activity, final boolean userInfo, final boolean validate) {
        callbackManager = CallbackManager.Factory.create();
        // Each helper registers its own CallbackManager on the shared LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                // userInfo takes priority over validate; with both false a plain login is sent.
                RequestType requestType = RequestType.LOGIN;

                if (userInfo) {
                    requestType = RequestType.USER_INFO;
                } else if (validate) {
                    requestType = RequestType.USER_VALIDATE;
                }

                // The token is read from the SDK's current token, not from loginResult.
                onLoginSuccess(activity, getCurrentToken(), requestType);
            }

            @Override
            public void onCancel() {
                // Cancel and error both set the flag, so the next login() does not reuse a cached
                // token and opens the login flow again.
                setFacebookError(activity.getApplicationContext(), true);
            }

            @Override
            public void onError(FacebookException e) {
                setFacebookError(activity.getApplicationContext(), true);
            }
        });
    }

    /**
     * Set the facebook error flag
     *
     * @param context The context to set for
     * @param value   True or false
     */
    public static void setFacebookError(Context context, boolean value) {
        PreferenceStore.setBoolean(context, "is_fb_error", value);
    }

    /**
     * Get the facebook error value and reset it to the default value
     *
     * @param context The context to get the value for
     * @return The facebook error value
     */
    private static boolean consumeFacebookError(Context context) {
        // One-shot: the flag is cleared on every read.
        boolean isError = PreferenceStore.getBoolean(context, "is_fb_error", false);
        setFacebookError(context, false);

        return isError;
    }

    /**
     * Navigates any callback results from facebook to the appropriate place
     *
     * @param requestCode The request code
     * @param resultCode  The result code
     * @param data        The intent data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Get the current Facebook access token
     *
     * @return The current Facebook access token
     */
    private static AccessToken getCurrentToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Determine whether the current login session is valid
     *
     * @return True if the session is valid, false otherwise
     */
    private static boolean hasValidSession(MemberBaseActivity activity) {
        // The null check runs before the flag is consumed, so with no token the error flag stays
        // set for a later call.
        AccessToken token = getCurrentToken();
        if (token == null) {
            return false;
        }

        // Get the facebook error value
        boolean isError = consumeFacebookError(activity.getApplicationContext());
        if (isError) {
            return false;
        }

        return !token.isExpired() && token.getToken() != null;
    }

    /**
     * Get the read permissions for the login session
     *
     * @param extended Whether additional permissions should be requested
     * @return The read permissions for the login session
     */
    private static Collection<String> getReadPermissions(boolean extended) {
        if (extended) {
            return Arrays.asList("public_profile", "user_birthday", "user_hometown", "user_location");
        }

        // The basic set asks for email; the extended set drops email and adds birthday, hometown
        // and location.
        return Arrays.asList("public_profile", "email");
    }

    /**
     * Get the read permissions for getting the friend list
     *
     * @return The read permissions for getting the friend list
     */
    private static Collection<String> getFriendPermissions() {
        return Arrays.asList("public_profile", "user_birthday", "user_friends");
    }

    /**
     * Process this login request through the app logic
     */
    private static void onLoginSuccess(MemberBaseActivity activity, AccessToken accessToken, RequestType reqType) {
        // accessToken must be non-null. Both onSuccess and a valid session pass the current token.
        ApiRequests.facebookLogin(activity, accessToken.getToken(), reqType);
        activity.showProgress();
    }

    /**
     * Start the login request through facebook
     */
    public void login(MemberBaseActivity activity) {
        // If there is already a valid session,
        // make the login call directly
        if (hasValidSession(activity)) {
            // A reusable session skips the Facebook UI and always sends a plain LOGIN request.
            onLoginSuccess(activity, getCurrentToken(), RequestType.LOGIN);
            return;
        }

        // The flow always starts from a cleared token, using the basic permission set that
        // includes email.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logInWithReadPermissions(activity, getReadPermissions(false));
    }

    /**
     * Start a logout request through facebook
     */
    public static void logOut(Context context) {
        // Failures are only logged; logout never throws to the caller.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public void loginWithExtraPermissions(MemberBaseActivity activity) {
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logInWithReadPermissions(activity, getReadPermissions(true));
    }

    public void loginWithFriends(MemberBaseActivity activity) {
        // Same cleared-token start as login(), but with the friend-list permissions.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logInWithReadPermissions(activity, getFriendPermissions());
    }
}
