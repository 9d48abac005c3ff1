// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. deliver() is the host's part: Firebase
// delivering a push to the app's service registered for com.google.firebase.MESSAGING_EVENT.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {
    public IBinder onBind(Intent intent) { return null; }
    public void onMessageReceived(RemoteMessage message) {}

    public static void deliver(Context context, Map<String, String> data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // A new, never-destroyed instance per push, run on the caller's thread rather than the
        // real background one.
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(name).newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        service.onMessageReceived(new RemoteMessage(data, System.currentTimeMillis()));
    }
}
