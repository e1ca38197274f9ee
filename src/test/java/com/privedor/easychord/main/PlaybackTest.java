/*
 * Plays a progression built from cards 0, 3 and 4 under Robolectric and follows it through the
 * cards' selected state and the play button. The highlight must advance at entry pace, stay on the
 * last card when play ends, restart from card 0 with loop on, and hold after a pause.
 */
package com.privedor.easychord.main;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** Waits (at most three seconds) for the chord card's highlight; returns the ms waited. */
    private static long awaitCard(MainActivity activity, int card) throws InterruptedException {
        // Polls every 20 ms with Screen.idle between checks and fails after 3000 ms, so a caller
        // can compare the wait it gets back against the entry length.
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
        Screen.add(activity, 0, 3, 4);
        Screen.click(sequence.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_chord));
        assertTrue(Screen.card(activity, 0).isSelected());

        // Playback starts at the selected first entry, so reaching card 3 must take over 400 ms:
        // one 1/4 entry at 128 BPM lasts 60000 / 128 = 468.75 ms.
        Screen.click(activity, R.id.frame_play_pause);
        assertTrue(Screen.showsPause(activity));
        // Entries of 1/4 at 128 BPM last 468 ms.
        assertTrue(awaitCard(activity, 3) > 400);
        awaitCard(activity, 4);
        long start = System.currentTimeMillis();
        while (Screen.showsPause(activity)) {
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
        assertFalse(Screen.showsPause(activity));
        // 700 ms is longer than one 468 ms entry, so if the pause had not held, the highlight
        // would have moved off card 3.
        Thread.sleep(700);
        Screen.idle();
        assertTrue(Screen.card(activity, 3).isSelected());
    }
}
