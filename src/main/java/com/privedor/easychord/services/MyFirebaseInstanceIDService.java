/*
 * When a new instance token is issued, the service registers it with the app-events logger as the
 * push notification registration id. Any exception is caught and logged, so a failed refresh does
 * not stop the service.
 */
package com.privedor.easychord.services;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        try {
            String fToken = FirebaseInstanceId.getInstance().getToken();
            AppEventsLogger.setPushNotificationsRegistrationId(fToken);
        }
        catch (Exception e) {
            Log.e("test", "Failed to complete token refresh", e);
        }
    }
}
