package com.brireza.helper;

import android.content.Context;
import android.content.Intent;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.activities.LoginActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

/**
 * Starts Google sign-in through GoogleApiClient and passes the signed-in account to
 * ApiRequests.googleLogin.
 */
public class GoogleSignInHelper {
    private GoogleApiClient googleClient;

    public GoogleSignInHelper(LoginActivity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(activity.getString(R.string.g_login_server_client_id))
                .build();

        // enableAutoManage ties the client connection to the activity lifecycle. It also reports
        // connection failures to the activity, which must implement the failure listener.
        googleClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Signs the user into their google account and handles the response
     * through onActivityResult
     *
     * @param activity The activity to deliver the sign in result to
     */
    public void signIn(MemberBaseActivity activity) {
        // This progress is hidden only on a failed result in handleSignInResult; on success it is
        // left to the login request.
        activity.showProgress();
        try {
            if (googleClient != null) {
                googleClient.clearDefaultAccountAndReconnect();
            }
        } catch (Exception e) {
            CrashLogger.logGoogleLogin(e);
        }
        // The activity must route request code 2 to onActivityResult. The intent is launched even
        // if the call above threw.
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleClient),
                2);
    }

    /**
     * Connect the client and, if it is connected, sign it out, then disconnect it
     */
    private static void signOut(Context context, GoogleApiClient googleClient) {
        try {
            // Create a new client if it was not passed in
            if (googleClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().requestIdToken(context.getString(R.string.g_login_server_client_id))
                        .build();

                // With no activity available, this client is not auto-managed.
                googleClient = new GoogleApiClient.Builder(context)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }

            googleClient.blockingConnect();
            if (googleClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(googleClient);
            }
            googleClient.disconnect();
        } catch (Exception e) {
            CrashLogger.logGoogleLogin(e);
        }
    }

    /**
     * Sign out on a background thread
     */
    public static void signOutAsync(final Context context) {
        // Each call starts a new thread and builds a new client. Nothing is returned, and failures
        // reach only the crash log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                signOut(context, null);
            }
        }).start();
    }

    /**
     * This should be called from within an activity implementing
     * onActivityResult().
     *
     * @param activity    The current activity context
     * @param requestCode The request code passed to onActivityResult
     * @param data        The intent data passed to onActivityResult
     */
    public void onActivityResult(MemberBaseActivity activity, int requestCode, Intent data) {
        // requestCode is not checked here, so the caller must pass only the result for request
        // code 2.
        Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);

        handleSignInResult(activity, result);
    }

    /**
     * Handle the results of the authentication
     *
     * @param result The signin result containing the authentication data
     */
    private void handleSignInResult(MemberBaseActivity activity, Task<GoogleSignInAccount> result) {
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, and only that
            // exception is caught.
            GoogleSignInAccount account = result.getResult(ApiException.class);

            ApiRequests.googleLogin(activity, account.getIdToken(), account.getEmail());
        } catch (ApiException e) {
            activity.hideProgress();

            CrashLogger.logGoogleLogin(e);
        }
    }
}
