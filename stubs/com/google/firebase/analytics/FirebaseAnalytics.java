// Stand-in for Firebase Analytics: takes the events and user data and only logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }
    public void logEvent(String name, Bundle params) { Log.d("FirebaseAnalytics", "event " + name + " " + params); }
    public void setUserId(String id) { Log.d("FirebaseAnalytics", "user id " + id); }
    public void setUserProperty(String name, String value) { Log.d("FirebaseAnalytics", "user " + name + "=" + value); }
}
