package com.privedor.easychord;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.privedor.easychord.main.MainActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the main screen in tests the way a user does: start, click, read.
 */
public final class Screen {

    private Screen() {
    }

    /** App from the manifest, then MainActivity through create, start, resume and visible. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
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
        ViewGroup row = activity.findViewById(index < 4 ? R.id.linear_chord_pick_1 : R.id.linear_chord_pick_2);
        return row.getChildAt(index % 4);
    }

    /** The card's primary (0) or secondary (1) text. */
    public static String cardText(MainActivity activity, int index, int line) {
        LinearLayout texts = (LinearLayout) ((ViewGroup) card(activity, index)).getChildAt(0);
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
}
