// Stand-in for Firebase's FirebaseMessagingService: a plain Service; no messaging server delivers
// here, so onMessageReceived is only called with a RemoteMessage built from a map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
