package com.privedor.easychord.main;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** True when the play/pause view draws its two pause bars. */
    static boolean showsPause(MainActivity activity) {
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.view_play_pause).draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount() == 2;
    }

    /** Waits (at most three seconds) for the chord card's highlight; returns the ms waited. */
    private static long awaitCard(MainActivity activity, int card) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (!Screen.card(activity, card).isSelected()) {
            assertTrue("card " + card + " not highlighted", System.currentTimeMillis() - start < 3000);
            Thread.sleep(20);
            Screen.idle();
        }
        return System.currentTimeMillis() - start;
    }

    /** Job 7: the highlight follows the synth timers (ids offset by 100), the end timer stops or loops, play again pauses. */
    @Test
    public void playFollowsTimersStopsAtEndLoopsAndPauses() throws Exception {
        MainActivity activity = Screen.start();
        ((Spinner) activity.findViewById(R.id.spinner_length)).setSelection(0);
        Screen.idle();
        RecyclerView sequence = activity.findViewById(R.id.sequence_recycler);
        for (int card : new int[] {0, 3, 4}) {
            int addSlot = sequence.getAdapter().getItemCount() - 1;
            Screen.click(sequence.findViewHolderForAdapterPosition(addSlot).itemView.findViewById(R.id.frame_layout));
            Screen.click(Screen.card(activity, card));
        }
        Screen.click(sequence.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_chord));
        assertTrue(Screen.card(activity, 0).isSelected());

        Screen.click(activity, R.id.frame_play_pause);
        assertTrue(showsPause(activity));
        // Entries of 1/4 at 128 BPM last 468 ms.
        assertTrue(awaitCard(activity, 3) > 400);
        awaitCard(activity, 4);
        long start = System.currentTimeMillis();
        while (showsPause(activity)) {
            assertTrue("playback did not end", System.currentTimeMillis() - start < 3000);
            Thread.sleep(20);
            Screen.idle();
        }
        assertTrue(Screen.card(activity, 4).isSelected());

        Screen.click(activity, R.id.frame_loop);
        Screen.click(activity, R.id.frame_play_pause);
        awaitCard(activity, 0);
        awaitCard(activity, 3);
        Screen.click(activity, R.id.frame_play_pause);
        assertFalse(showsPause(activity));
        Thread.sleep(700);
        Screen.idle();
        assertTrue(Screen.card(activity, 3).isSelected());
    }
}
