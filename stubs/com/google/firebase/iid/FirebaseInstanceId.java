// Stand-in for Firebase's FirebaseInstanceId: the token is a random id made once per install and kept in the
// stand-in's own preferences file.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() { return new FirebaseInstanceId(); }

    /**
     * Never null here, unlike the real call before a token exists.
     */
    public String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("com.google.firebase.iid", 0);
        if (!prefs.contains("token"))
            prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        return prefs.getString("token", null);
    }
}
