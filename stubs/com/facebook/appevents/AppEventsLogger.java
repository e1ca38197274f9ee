// Stand-in for Facebook's AppEventsLogger: each call writes one line to the Android log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** Answer to updateUserProperties; the app passes null and nothing calls it. */
    public interface Callback {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static void setPushNotificationsRegistrationId(String token) {
        Log.i(TAG, "setPushNotificationsRegistrationId " + token);
    }

    /**
     * Context is ignored here, unlike Facebook's logger, which keeps it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void updateUserProperties(Bundle properties, Callback callback) {
        Log.i(TAG, "updateUserProperties " + properties);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "logPurchase " + amount + " " + currency.getCurrencyCode());
    }
}
