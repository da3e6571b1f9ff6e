/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which no served firebase-iid
 * holds (20.0.1 has none): the service whose onTokenRefresh a subclass overrides. The push
 * service's INSTANCE_ID_EVENT, sent when it issues the app's token, reaches onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance id token changes; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
