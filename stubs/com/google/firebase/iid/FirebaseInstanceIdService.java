// Stand-in for Firebase's FirebaseInstanceIdService. refreshToken() is the host's part: Firebase telling the
// app's service registered for com.google.firebase.INSTANCE_ID_EVENT that the token changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public IBinder onBind(Intent intent) { return null; }
    public void onTokenRefresh() {}

    public static void refreshToken(Context context) throws Exception {
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // A new instance each time, never destroyed, not one the system starts.
        FirebaseInstanceIdService service = (FirebaseInstanceIdService) Class.forName(name).newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        service.onTokenRefresh();
    }
}
