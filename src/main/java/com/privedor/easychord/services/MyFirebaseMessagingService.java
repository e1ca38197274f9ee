package com.privedor.easychord.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privedor.easychord.main.MainActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Bundle extras = new Bundle();

        // Every data field is copied as a string; a repeated key keeps only the last value.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        Context context = getApplicationContext();
        // Builds a view intent for MainActivity that carries the data under the "push" extra.
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("push", extras);

        // Title and body are null when the message has no such keys.
        String title = extras.getString("title");
        String message = extras.getString("body");
    }
}
