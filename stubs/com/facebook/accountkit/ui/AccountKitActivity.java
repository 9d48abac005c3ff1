// Stand-in for Account Kit's AccountKitActivity (phone verification): it signs in as the account the property
// stubs.account names with the phone stubs.phone (cancelled when either is unset) and finishes at once with the
// result, which carries back the configuration's initial state.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        boolean signedIn = System.getProperty("stubs.account") != null && System.getProperty("stubs.phone") != null;
        setResult(signedIn ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(signedIn ? new AccessToken() : null, configuration.initialAuthState)));
        finish();
    }
}
