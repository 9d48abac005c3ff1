/*
 * Tracks connectivity in a static flag and keeps at most one no-connection screen open. context is
 * the screen used to start that screen, and activity is the open no-connection screen. onReceive
 * finishes that screen when the network returns after an offline state, and starts one from
 * context when the network drops and none is recorded.
 */
package com.brireza;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brireza.activities.NoConnectionActivity;

/**
 * Opens NoConnectionActivity over the screen in focus when the connection goes, and closes it when
 * the connection is back, so that screen goes on.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance and every setContext call.
     */
    public static boolean connected = true;
    public Activity activity;
    private Context context;

    /**
     * While offline, and when the no-connection screen sets itself (Try again), the connection is
     * checked at once.
     */
    public void setContext(Context context) {
        this.context = context;
        if (!connected || context == activity)
            onReceive(context, null);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // The screen is finished only on a change from offline, so an online broadcast while
            // already online leaves it alone.
            if (!connected && activity != null) {
                activity.finish();
                activity = null;
            }
            connected = true;
        } else {
            connected = false;
            // With no context yet, going offline only clears the flag; the next setContext then
            // checks at once because connected is false.
            if (activity == null && context != null)
                context.startActivity(new Intent(context, NoConnectionActivity.class));
        }
    }
}
