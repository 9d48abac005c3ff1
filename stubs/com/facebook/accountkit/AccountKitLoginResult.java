// Stand-in for Account Kit's AccountKitLoginResult, made by the AccountKitActivity stand-in.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";
    private final AccessToken accessToken;
    private final String finalAuthorizationState;

    public AccountKitLoginResult(AccessToken accessToken, String finalAuthorizationState) {
        this.accessToken = accessToken;
        this.finalAuthorizationState = finalAuthorizationState;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Always null here, unlike Account Kit, which gives the error of a failed login.
     */
    public AccountKitError getError() {
        return null;
    }

    public String getFinalAuthorizationState() {
        return finalAuthorizationState;
    }

    public boolean wasCancelled() {
        return accessToken == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
