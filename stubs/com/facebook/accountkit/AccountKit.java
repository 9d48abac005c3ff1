// Stand-in for Account Kit's AccountKit: the current account is the phone sign-in stand-in's, id "ak:" + the
// email the property stubs.account names and the phone stubs.phone, answered on the main looper.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Account(
                "ak:" + System.getProperty("stubs.account"), new PhoneNumber(System.getProperty("stubs.phone")))));
    }

    /**
     * Does nothing here, unlike Account Kit, which ends the current login.
     */
    public static void logOut() {
    }
}
