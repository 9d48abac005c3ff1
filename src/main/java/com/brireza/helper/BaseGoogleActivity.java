/*
 * Base for activities that need a GoogleApiClient with the Credentials API: subclasses get a
 * client bound to their lifecycle and a way back to StartActivity, and the connection callbacks
 * are left empty.
 */
package com.brireza.helper;

import android.content.Intent;
import android.os.Bundle;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.activities.StartActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGoogleActivity extends SimpleMemberActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected GoogleApiClient createApiClient() {
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // routes unresolved failures to onConnectionFailed.
        return new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    protected void redirectToStart() {
        // finish() comes first, taking this screen off the back stack; show_pwd false keeps
        // fillLastCredentials from restoring the password.
        finish();
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.putExtra("show_pwd", false);
        startActivity(intent);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

}
