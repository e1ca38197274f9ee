/*
 * Turns each incoming data message into a system notification that opens MainActivity. Every data
 * pair is copied into a Bundle, which travels on the intent under the "push" extra. The title and
 * body keys supply the notification's text.
 */
package com.privedor.easychord.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privedor.easychord.main.MainActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Bundle extras = new Bundle();

        // Only the data payload is read. A missing title or body key leaves that text null.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("push", extras);

        String title = extras.getString("title");
        String message = extras.getString("body");

        // The intent opens MainActivity when the user taps the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later require a channel before a notification can be posted.
            // Creating a channel that already exists is allowed on each message.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with this message's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one. Auto-cancel removes the notification once it is tapped.
        NotificationManagerCompat.from(context).notify(0, new NotificationCompat.Builder(context, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
