/*
 * Checks that starting MainActivity and clicking on the main screen leave the expected lines in
 * the log tags FirebaseAnalytics, Crashlytics and AppEventsLogger, which Robolectric's ShadowLog
 * records. Before start, the test registers one extra launcher app with the package manager and
 * marks a one-time purchase as owned. It then reads the user properties and purchase lines, clicks
 * a card, the loop frame and the more toggle, and reads the breadcrumbs and events again.
 */
package com.privedor.easychord.analytics;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.android.billingclient.api.BillingClient;
import com.privedor.easychord.R;
import com.privedor.easychord.Screen;
import com.privedor.easychord.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * Owned purchases are static state on BillingClient, so they are emptied after each test or
     * they would carry into the next.
     */
    @After
    public void clearPurchases() {
        BillingClient.setOwnedPurchases("inapp");
    }

    /**
     * Returns only the message text of each line logged under the tag, in logging order, so the
     * checks can use contains and indexOf.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /** Job 15: actions leave breadcrumbs and events; user segments at start and again after unlock. */
    @Test
    public void breadcrumbsEventsAndSegments() {
        // A resolvable launcher entry must exist before Screen.start, because guitarist=true is
        // checked straight from the start-up logs.
        ResolveInfo guitarApp = new ResolveInfo();
        guitarApp.activityInfo = new ActivityInfo();
        guitarApp.activityInfo.packageName = "com.songsterr";
        guitarApp.activityInfo.name = "com.songsterr.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), guitarApp);
        BillingClient.setOwnedPurchases("inapp", "one_time_purchase");
        MainActivity activity = Screen.start();
        List<String> firebase = logs("FirebaseAnalytics");
        assertTrue(firebase.contains("setUserProperty guitarist=true"));
        // indexOf gives -1 when a line is absent, so locked >= 0 requires the false line, and
        // unlocked > locked requires a true line logged after it.
        int locked = firebase.indexOf("setUserProperty purchaser=false");
        int unlocked = firebase.indexOf("setUserProperty purchaser=true");
        assertTrue(locked >= 0 && unlocked > locked);
        assertTrue(logs("Crashlytics").contains("onProPurchasedOrLoaded()"));
        List<String> appEvents = logs("AppEventsLogger");
        // Index 1 is fixed: the second AppEventsLogger line must be the user-property update that
        // carries guitarist=true.
        assertTrue(appEvents.get(1).startsWith("updateUserProperties") && appEvents.get(1).contains("guitarist=true"));
        assertTrue(appEvents.contains("logPurchase 0 USD"));

        Screen.click(Screen.card(activity, 2));
        Screen.click(activity, R.id.frame_loop);
        Screen.click(activity, R.id.toggle_more);
        // Each click is expected to leave its own Crashlytics breadcrumb, in any order; card 2
        // shows up with its index in the breadcrumb.
        assertTrue(logs("Crashlytics").containsAll(Arrays.asList("onPickChordClick(2)", "onFrameLoopClick()", "onToggleMoreClick()")));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent my_loop_click Bundle[{}]"));
        assertTrue(logs("AppEventsLogger").contains("logEvent my_loop_click"));
    }
}
