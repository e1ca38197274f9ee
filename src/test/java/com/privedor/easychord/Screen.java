package com.privedor.easychord;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.privedor.easychord.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the main screen in tests the way a user does: start, click, read.
 */
public final class Screen {

    /**
     * Only static helpers, so there is never an instance.
     */
    private Screen() {
    }

    /** App from the manifest, then MainActivity through create, start, resume and visible. */
    public static MainActivity start() {
        // setup() runs create, start, resume and visible. The idle then runs work those steps
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Every helper that acts idles afterwards, so the next read sees the settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void click(MainActivity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Cards 0-3 are in the first row, 4-7 in the second. */
    public static View card(MainActivity activity, int index) {
        // The cards sit in two rows of four, so index % 4 is the position inside the row.
        ViewGroup row = activity.findViewById(index < 4 ? R.id.linear_chord_pick_1 : R.id.linear_chord_pick_2);
        return row.getChildAt(index % 4);
    }

    /** The card's primary (0) or secondary (1) text. */
    public static String cardText(MainActivity activity, int index, int line) {
        LinearLayout texts = (LinearLayout) ((ViewGroup) card(activity, index)).getChildAt(0);
        // A TextSwitcher holds two TextViews and swaps them, so only the current one has the text
        // shown.
        return ((TextView) ((TextSwitcher) texts.getChildAt(line)).getCurrentView()).getText().toString();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tap target shown in the view tree, or null. */
    public static TapTargetView tapTarget(View view) {
        if (view instanceof TapTargetView) return (TapTargetView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TapTargetView found = tapTarget(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the item in the popup menu that toggle_more shows. */
    public static void more(MainActivity activity, int itemId) {
        click(activity, R.id.toggle_more);
        // The content of the newest popup window is the menu list that toggle_more opened.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by id, not position, so reordering the menu does not break
            // callers.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) list.performItemClick(list.getChildAt(i), i, itemId);
        }
        idle();
    }

    /** The newest showing dialog that holds the view, or null. */
    public static Dialog shown(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later dialogs in the list overwrite earlier matches, so the newest showing one wins.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) found = dialog;
        }
        return found;
    }

    public static String snack(MainActivity activity) {
        // The clock moves 500 ms first so delayed posts run. The last child of the coordinator is
        // the newest snackbar.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup bars = activity.findViewById(R.id.snackbar_coordinator);
        return text(bars.getChildAt(bars.getChildCount() - 1), android.support.design.R.id.snackbar_text);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's item view at the position, scrolled into view. */
    public static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so it
        // scrolls and idles first.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Appends each card's chord: the add slot, then the card. */
    public static void add(MainActivity activity, int... cards) {
        RecyclerView sequence = activity.findViewById(R.id.sequence_recycler);
        for (int card : cards) {
            // The add slot is always the last adapter item. Clicking it selects the slot, and the
            // card then fills it.
            click(item(sequence, sequence.getAdapter().getItemCount() - 1).findViewById(R.id.frame_layout));
            click(Screen.card(activity, card));
        }
    }

    /** Labels of the sequence items laid out, then the item count with the add slot. */
    public static String sequence(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.sequence_recycler);
        String labels = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            // The add slot has no primary text and is skipped. Only laid-out children count, but
            // the item count includes the slot.
            if (list.getChildAt(i).findViewById(R.id.text_chord_primary) != null) labels += text(list.getChildAt(i), R.id.text_chord_primary) + " ";
        }
        return labels + "/" + list.getAdapter().getItemCount();
    }

    /** Lets the shown tap target expand, taps it at the view's centre moved by dx, dy, and lets it settle. */
    public static void tap(View at, float dx, float dy) {
        // The tap target expands over time, so the clock advances before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TapTargetView target = tapTarget(at.getRootView());
        assertNotNull("no tap target", target);
        int[] view = new int[2];
        int[] origin = new int[2];
        at.getLocationOnScreen(view);
        target.getLocationOnScreen(origin);
        // Coordinates are made relative to the tap target because the events go to it directly.
        float x = view[0] - origin[0] + at.getWidth() / 2f + dx;
        float y = view[1] - origin[1] + at.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up shares the down's start time and comes 50 ms later, so it reads as a tap.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** True when the play/pause view draws its two pause bars. */
    public static boolean showsPause(MainActivity activity) {
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.view_play_pause).draw(canvas);
        // Only the pause drawing makes exactly two rect draws.
        return shadowOf(canvas).getRectPaintHistoryCount() == 2;
    }
}
