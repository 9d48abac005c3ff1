// Stand-in for Account Kit's AccountKitConfiguration: carries the initial state to the AccountKitActivity stand-in.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    final String initialAuthState;

    AccountKitConfiguration(String initialAuthState) {
        this.initialAuthState = initialAuthState;
    }

    public static class AccountKitConfigurationBuilder {
        private String initialAuthState;

        /**
         * The login type and response type are dropped, as is the country code below; only the
         * initial state reaches the activity.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfigurationBuilder setDefaultCountryCode(String defaultCountryCode) {
            return this;
        }

        public AccountKitConfigurationBuilder setInitialAuthState(String initialAuthState) {
            this.initialAuthState = initialAuthState;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(initialAuthState);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
