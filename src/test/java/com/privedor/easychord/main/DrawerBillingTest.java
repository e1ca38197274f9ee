/*
 * Exercises the navigation drawer and the billing paths of MainActivity. The helpers run the
 * drawer's slide by hand, click navigation items through their menu item views, count lock images
 * in the drop-down rows of three spinners, and read whether the buy-pro menu item is visible. Each
 * test sets owned purchases or a SKU price on BillingClient's static state before Screen.start,
 * and the @After method resets that state. A purchase marked as owned after start is passed to the
 * activity by calling onPurchasesUpdated directly.
 */
package com.privedor.easychord.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerBillingTest {

    /**
     * locks() counts across all three of these spinners, and lockedChoicesOpenBuyDialog pairs this
     * array by index with its own array of locked positions.
     */
    private static final int[] SPINNERS = {R.id.spinner_diatonic_type, R.id.spinner_arpeggio_type, R.id.spinner_mode};

    /**
     * Resets both purchase types and the one-time price after each test, because this static state
     * would otherwise leak into the next test.
     */
    @After
    public void clearPurchases() {
        BillingClient.setOwnedPurchases("inapp");
        BillingClient.setOwnedPurchases("subs");
        BillingClient.setSkuPrice("inapp", "one_time_purchase", null);
    }

    /** Runs the drawer's slide to its end (nothing draws under Robolectric). */
    private static boolean settledOpen(DrawerLayout drawer) {
        // 100 steps of 16 ms advance the main looper by 1.6 s in all, and computeScroll after each
        // step moves the drawer's scroller, since no frame is drawn to move it.
        for (int i = 0; i < 100; i++) {
            shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** Clicks the navigation item's view in the drawer's menu list. */
    private static void nav(MainActivity activity, int itemId) {
        // The first child of the navigation view is read as the list that holds the menu item
        // views.
        ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Children that are not MenuView.ItemView are skipped, and items are matched by menu
            // id rather than by position in the list.
            if (item instanceof MenuView.ItemView && ((MenuView.ItemView) item).getItemData().getItemId() == itemId) Screen.click(item);
        }
    }

    /** Lock images in the three spinners' drop-down rows. */
    private static int locks(MainActivity activity) {
        int locks = 0;
        for (int id : SPINNERS) {
            Spinner spinner = activity.findViewById(id);
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for every position, so
                // nothing carries over from a recycled row.
                View row = spinner.getAdapter().getDropDownView(i, null, spinner);
                if (row.findViewById(R.id.spinner_image).getVisibility() == View.VISIBLE) locks++;
            }
        }
        return locks;
    }

    private static boolean buyProShown(MainActivity activity) {
        // Reads the menu item's visibility flag directly, so no layout or drawing is needed to see
        // the change.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_buy_pro).isVisible();
    }

    /** Job 13: the drawer opens and back closes it; share, feedback, privacy policy; buy pro's buttons end unpaid. */
    @Test
    public void drawerItems() {
        MainActivity activity = Screen.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Screen.click(activity, R.id.toggle_menu);
        assertTrue(settledOpen(drawer));
        // Back is expected to close the open drawer; settledOpen runs the slide again before the
        // state is read.
        activity.onBackPressed();
        assertFalse(settledOpen(drawer));

        nav(activity, R.id.nav_share);
        // Each navigation click is expected to start one activity, and getNextStartedActivity
        // takes them off the queue in the order they were started.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("I make chord progressions with Easy Chord.", share.getStringExtra(Intent.EXTRA_TEXT));
        nav(activity, R.id.nav_leave_feedback);
        // The feedback item starts a wrapper intent, and the mail intent with the recipient is
        // read from its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        nav(activity, R.id.nav_privacy_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://musicapp.example/privacy_policy.html", policy.getDataString());

        // Both purchase buttons are tried in turn, reopening the dialog each time: the dialog must
        // close while the buy item stays visible and the lock count stays at 10, so neither button
        // unlocks anything while no purchase is owned.
        for (int button : new int[] {R.id.button_buy_subscription, R.id.button_buy_one_time_offer}) {
            nav(activity, R.id.nav_buy_pro);
            // The buy dialog is found by the subscription button it holds; shown() returns the
            // newest showing dialog that contains that view.
            Dialog buy = Screen.shown(R.id.button_buy_subscription);
            Screen.click(buy.findViewById(button));
            assertFalse(buy.isShowing());
            assertTrue(buyProShown(activity));
            // 10 = 2 chord types (Sus2, Sus4) + 3 arpeggios (PressX4, AB, ABBB) + 5 modes (Dorian
            // to Locrian), the entries marked with "*" in MainScreenTest.
            assertEquals(10, locks(activity));
        }
    }

    /** Job 14: an owned subscription found at connection unlocks every option and hides "buy pro". */
    @Test
    public void ownedPurchaseUnlocksPro() {
        // The subscription is owned before start, so it is already present when the billing
        // connection is made at launch.
        BillingClient.setOwnedPurchases("subs", "month_subscription");
        MainActivity activity = Screen.start();
        assertEquals(0, locks(activity));
        assertFalse(buyProShown(activity));
    }

    /** Job 14: the one-time price goes on its button; a purchase update unlocks pro, only with response code 0. */
    @Test
    public void purchaseUpdateUnlocksPro() {
        // The price must be set before start so that the dialog's one-time button can show it.
        BillingClient.setSkuPrice("inapp", "one_time_purchase", "$4.99");
        MainActivity activity = Screen.start();
        nav(activity, R.id.nav_buy_pro);
        Dialog buy = Screen.shown(R.id.button_buy_subscription);
        assertEquals("One-time purchase $4.99", Screen.text(buy.getWindow().getDecorView(), R.id.button_buy_one_time_offer));
        buy.dismiss();
        assertEquals(10, locks(activity));
        // Marking the purchase as owned after start changes nothing by itself; the list is then
        // queried and passed to onPurchasesUpdated.
        BillingClient.setOwnedPurchases("inapp", "one_time_purchase");
        List<Purchase> purchases = BillingClient.newBuilder(activity).build().queryPurchases("inapp").getPurchasesList();
        // Response code 1 leaves the lock count at 10, and only the following call with code 0
        // unlocks.
        activity.onPurchasesUpdated(1, purchases);
        assertEquals(10, locks(activity));
        activity.onPurchasesUpdated(0, purchases);
        assertEquals(0, locks(activity));
        assertFalse(buyProShown(activity));
    }

    /** Without pro, locked chord type, arpeggio and mode choices and the export open the buy dialog. */
    @Test
    public void lockedChoicesOpenBuyDialog() {
        MainActivity activity = Screen.start();
        Screen.add(activity, 0);
        // Positions 4, 2 and 2 are Sus2, PressX4 and Dorian, each a locked entry in its spinner.
        int[] locked = {4, 2, 2};
        for (int i = 0; i < SPINNERS.length; i++) {
            Spinner spinner = activity.findViewById(SPINNERS[i]);
            spinner.setSelection(locked[i]);
            Screen.idle();
            // Each locked pick must open the buy dialog; after it is dismissed, the spinner is
            // expected back at position 0.
            Screen.shown(R.id.button_buy_subscription).dismiss();
            assertEquals(0, spinner.getSelectedItemPosition());
        }
        // "C /2" means the one added chord is still C and the list holds 2 items with the add
        // slot, so the refused picks did not change the entry.
        assertEquals("C /2", Screen.sequence(activity));

        // Export without pro is refused with a snackbar, and its action button must open the buy
        // dialog.
        Screen.more(activity, R.id.item_export_midi);
        assertEquals("MIDI export needs Pro", Screen.snack(activity));
        Screen.click(activity.findViewById(R.id.snackbar_coordinator).findViewById(android.support.design.R.id.snackbar_action));
        assertNotNull(Screen.shown(R.id.button_buy_subscription));
    }
}
