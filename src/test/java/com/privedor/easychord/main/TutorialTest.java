package com.privedor.easychord.main;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** Lets the shown tap target expand, taps it at the view's centre moved by dx, dy, and lets it settle. */
    public static void tap(View at, float dx, float dy) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TapTargetView target = Screen.tapTarget(at.getRootView());
        assertNotNull("no tap target", target);
        int[] view = new int[2];
        int[] origin = new int[2];
        at.getLocationOnScreen(view);
        target.getLocationOnScreen(origin);
        float x = view[0] - origin[0] + at.getWidth() / 2f + dx;
        float y = view[1] - origin[1] + at.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String label(RecyclerView sequence, int position) {
        View item = sequence.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.text_chord_primary)).getText().toString();
    }

    /** Job 2: first start walks through five targets, each acting on the app; a second start shows none. */
    @Test
    public void tutorialStepsThroughFiveTargetsOnce() {
        MainActivity activity = Screen.start();
        RecyclerView sequence = activity.findViewById(R.id.sequence_recycler);
        tap(Screen.card(activity, 0), 0, 0);
        assertEquals(2, sequence.getAdapter().getItemCount());
        assertEquals("C", label(sequence, 0));
        // The second target sits on the add slot; accepting it selects the slot, so card 4 appends.
        tap(sequence.findViewHolderForAdapterPosition(1).itemView, 0, 0);
        tap(Screen.card(activity, 4), 0, 0);
        assertEquals(3, sequence.getAdapter().getItemCount());
        assertEquals("C", label(sequence, 0));
        assertEquals("G", label(sequence, 1));
        tap(activity.findViewById(R.id.switch_loop), 0, 0);
        assertTrue(((Switch) activity.findViewById(R.id.switch_loop)).isChecked());
        tap(activity.findViewById(R.id.view_play_pause), 0, 0);
        assertTrue(PlaybackTest.showsPause(activity));
        assertNull(Screen.tapTarget(activity.getWindow().getDecorView()));
        Screen.click(activity, R.id.frame_play_pause);
        assertFalse(PlaybackTest.showsPause(activity));

        assertNull(Screen.tapTarget(Screen.start().getWindow().getDecorView()));
    }
}
