// Stand-in for Play services' GoogleApiClient: connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public ConnectionResult blockingConnect() {
        connected = true;
        return new ConnectionResult();
    }

    public boolean isConnected() { return connected; }

    public void disconnect() { connected = false; }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        connected = true;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }
        /**
         * Callbacks are dropped: onConnected is never called and enableAutoManage does not
         * connect; only blockingConnect or clearDefaultAccountAndReconnect mark the client
         * connected.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { return this; }
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) { return this; }
        public Builder addApi(Api api) { return this; }
        public Builder addApi(Api api, Object options) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context); }
    }
}
