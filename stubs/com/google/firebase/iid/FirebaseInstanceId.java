// Stand-in for Firebase Instance ID: the token is a random UUID made once per install and kept
// in SharedPreferences. The context comes from FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static Context context;

    static void setContext(Context appContext) {
        context = appContext;
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Throws until the service sets context; Firebase's returns null.
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
