// Stand-in for Play services' GoogleApiAvailability: Play services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    /**
     * A new object per call, unlike the real singleton.
     */
    public static GoogleApiAvailability getInstance() { return new GoogleApiAvailability(); }
    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
    public boolean isUserResolvableError(int errorCode) { return false; }
    // No error can occur, so there is no dialog for one.
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) { return null; }
}
