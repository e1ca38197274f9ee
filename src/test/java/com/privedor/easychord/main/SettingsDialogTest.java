/*
 * Changes tempo, key and mode in the settings bottom sheet and checks what the screen shows once
 * the sheet is cancelled: the key label, tempo label, card numerals and chords, and an existing
 * sequence entry. settle performs the dialog steps and returns the dialog so the caller can
 * confirm it closed.
 */
package com.privedor.easychord.main;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privedor.easychord.R;
import com.privedor.easychord.Screen;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    /** Opens the settings dialog, sets tempo (seek bar), key and mode, and closes it. */
    private static BottomSheetDialog settle(MainActivity activity, int progress, int key, int mode) {
        Screen.click(activity, R.id.frame_settings);
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SeekBar seek = dialog.findViewById(R.id.dialog_seek_bpm);
        // The seek bar opens at the shown tempo minus 60, so after the first call sets 140 BPM the
        // second opens at 80, and progress p shows p + 60 BPM.
        assertEquals(Integer.parseInt(Screen.text(activity, R.id.text_bpm).split(" ")[0]) - 60, seek.getProgress());
        seek.setProgress(progress);
        assertEquals((progress + 60) + " BPM", ((TextView) dialog.findViewById(R.id.dialog_text_bpm)).getText().toString());
        ((DiscreteScrollView) dialog.findViewById(R.id.dialog_dsv_keys)).scrollToPosition(key);
        ((DiscreteScrollView) dialog.findViewById(R.id.dialog_dsv_modes)).scrollToPosition(mode);
        // The new settings apply on cancel; Screen.idle follows before the caller reads the
        // screen.
        dialog.cancel();
        Screen.idle();
        return dialog;
    }

    /** Job 8: closing the dialog re-keys labels, cards and entries; a locked mode without pro alerts and keeps the mode. */
    @Test
    public void settingsDialogRekeysAndRefusesLockedMode() {
        MainActivity activity = Screen.start();
        // Clicking card 0 first puts its chord in the first sequence entry, which the re-keying
        // must then turn into Dm.
        Screen.click(Screen.card(activity, 0));
        assertFalse(settle(activity, 80, 2, 1).isShowing());
        assertEquals("D Minor", Screen.text(activity, R.id.text_key_mode));
        assertEquals("140 BPM", Screen.text(activity, R.id.text_bpm));
        assertEquals("i", Screen.cardText(activity, 0, 0));
        assertEquals("Dm", Screen.cardText(activity, 0, 1));
        assertEquals("Bb", Screen.cardText(activity, 5, 1));
        RecyclerView sequence = activity.findViewById(R.id.sequence_recycler);
        View item = sequence.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Dm", ((TextView) item.findViewById(R.id.text_chord_primary)).getText().toString());

        // Mode position 3 is refused without pro, so the mode stays Minor while key position 5 and
        // progress 40 (100 BPM) still apply.
        settle(activity, 40, 5, 3);
        assertEquals(activity.getString(R.string.dialog_settings_not_pro_alert), Screen.text(activity, R.id.snackbar_text));
        assertEquals("F Minor", Screen.text(activity, R.id.text_key_mode));
        assertEquals("100 BPM", Screen.text(activity, R.id.text_bpm));
        assertEquals("Fm", Screen.cardText(activity, 0, 1));
    }
}
