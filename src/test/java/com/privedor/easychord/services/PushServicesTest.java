/*
 * Checks two Firebase services under Robolectric: the instance ID service must pass the current
 * token to AppEventsLogger, and the messaging service must turn a data message into one
 * notification. The token check reads the Android log, where the AppEventsLogger stub writes each
 * call. The notification check reads the shadow NotificationManager and the intent saved in the
 * content PendingIntent.
 */
package com.privedor.easychord.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.privedor.easychord.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    /** Job 16: a refreshed token is handed to the app-events logger. */
    @Test
    public void refreshedTokenGoesToAppEvents() {
        // startCommand runs the service as if started by the system; the token read afterwards
        // must appear in at least one AppEventsLogger log line.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean handed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) handed |= item.msg.contains(token);
        assertTrue(handed);
    }

    /** Job 16: a message becomes a notification that opens MainActivity with its data. */
    @Test
    public void messageOpensMainActivityWithData() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New chords");
        data.put("body", "Try a ii-V-I");
        data.put("topic", "jazz");
        // The message carries only data, so the notification's title and body must come from its
        // title and body keys.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Context app = RuntimeEnvironment.getApplication();
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New chords", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try a ii-V-I", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, MainActivity.class), intent.getComponent());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data reaches MainActivity as a bundle under the push extra; topic is the value read
        // back to check it.
        assertEquals("jazz", intent.getBundleExtra("push").getString("topic"));
    }
}
