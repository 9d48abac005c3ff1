// Stand-in for Play services' Status (a status code; none here carries a resolution).
package com.google.android.gms.common.api;

import android.app.Activity;

public class Status {
    private final int statusCode;

    public Status(int statusCode) { this.statusCode = statusCode; }
    public int getStatusCode() { return statusCode; }
    public boolean isSuccess() { return statusCode == CommonStatusCodes.SUCCESS; }
    public void startResolutionForResult(Activity activity, int requestCode) {}
}
