/*
 * Follows the first-start tutorial by tapping each highlighted target through Screen.tap and
 * checking what each tap changed in the app. The taps add a chord entry, select the add slot,
 * append a second entry, turn loop on and start playback. After the last target no tap target is
 * left.
 */
package com.privedor.easychord.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privedor.easychord.Screen.tap;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * The position must have a bound view holder, or findViewHolderForAdapterPosition gives null
     * and this throws.
     */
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
        // Two items after one chord: the entry at position 0 and the add slot after it.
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
        assertTrue(Screen.showsPause(activity));
        assertNull(Screen.tapTarget(activity.getWindow().getDecorView()));
        Screen.click(activity, R.id.frame_play_pause);
        assertFalse(Screen.showsPause(activity));

        // This is a new activity within the same test, so the tutorial's finished state must
        // outlast the first activity.
        assertNull(Screen.tapTarget(Screen.start().getWindow().getDecorView()));
    }
}
