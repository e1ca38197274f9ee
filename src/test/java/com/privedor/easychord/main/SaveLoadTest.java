/*
 * Saves, lists, removes and loads progressions through MainActivity's overflow menu and its save
 * and load dialogs. Each check starts a fresh activity with Screen.start to prove the result
 * outlasts a restart. The helpers wrap the menu steps, and rows reads each list row as name and
 * chord summary so a whole list can be compared in one assertion.
 */
package com.privedor.easychord.main;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.privedor.easychord.R;
import com.privedor.easychord.Screen;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.privedor.easychord.Screen.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    /**
     * Needs at least one chord in the sequence: with none, no save dialog opens and shown gives
     * null, as the first test checks.
     */
    private static void save(MainActivity activity, String name) {
        more(activity, R.id.item_save);
        Dialog dialog = shown(R.id.button_save);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        Screen.click(dialog.findViewById(R.id.button_save));
    }

    private static Dialog load(MainActivity activity) {
        more(activity, R.id.item_load);
        return shown(R.id.button_load);
    }

    private static View row(Dialog load, int i) {
        return item((RecyclerView) load.findViewById(R.id.recycler_load), i);
    }

    /** "name|summary" of each row. */
    private static List<String> rows(Dialog load) {
        List<String> rows = new ArrayList<>();
        // The count comes from the adapter, so an empty list gives an empty result; each row is
        // fetched twice, once per text.
        for (int i = 0; i < ((RecyclerView) load.findViewById(R.id.recycler_load)).getAdapter().getItemCount(); i++) {
            rows.add(text(row(load, i), R.id.text_name) + "|" + text(row(load, i), R.id.text_chordprog));
        }
        return rows;
    }

    /** Job 10: save needs chords and a name; the saved progression is listed after a restart. */
    @Test
    public void saveNeedsChordsAndName() {
        MainActivity activity = Screen.start();
        more(activity, R.id.item_save);
        assertEquals("Add chords before saving", snack(activity));
        assertNull(shown(R.id.button_save));

        add(activity, 0, 4);
        more(activity, R.id.item_save);
        Dialog dialog = shown(R.id.button_save);
        Button save = dialog.findViewById(R.id.button_save);
        EditText name = dialog.findViewById(R.id.edit_text);
        assertFalse(save.isEnabled());
        name.setText("Intro");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Intro");
        Screen.click(save);
        assertFalse(dialog.isShowing());
        assertEquals("Progression saved", snack(activity));
        // The list is read from a new activity, so the save must have been stored rather than kept
        // only in memory.
        assertEquals(Arrays.asList("Intro|C G"), rows(load(Screen.start())));
    }

    /** Job 11: Load needs a selected row, then restores key, tempo and entries. */
    @Test
    public void loadRestoresKeyTempoAndEntries() {
        MainActivity activity = Screen.start();
        Screen.click(activity, R.id.frame_settings);
        // Progress 40 maps to 40 + 60 = 100 BPM, the offset SettingsDialogTest checks, and key
        // position 2 gives D Major; both are expected back after the load.
        Dialog settings = shown(R.id.dialog_seek_bpm);
        ((SeekBar) settings.findViewById(R.id.dialog_seek_bpm)).setProgress(40);
        ((DiscreteScrollView) settings.findViewById(R.id.dialog_dsv_keys)).scrollToPosition(2);
        settings.dismiss();
        add(activity, 0, 3, 4, 7, 5);
        save(activity, "Five");

        MainActivity restarted = Screen.start();
        // A restart alone does not keep the key, which is back to C Major until the progression is
        // loaded.
        assertEquals("C Major", Screen.text(restarted, R.id.text_key_mode));
        Dialog load = load(restarted);
        // The summary is already in D, the key saved with the progression, even though the
        // activity still shows C.
        assertEquals(Arrays.asList("Five|D G A Empty..."), rows(load));
        // Load with no row selected leaves the dialog open; selecting a row through its frame
        // layout lets the second press load and close it.
        Screen.click(load.findViewById(R.id.button_load));
        assertTrue(load.isShowing());
        Screen.click(row(load, 0).findViewById(R.id.frame_layout));
        Screen.click(load.findViewById(R.id.button_load));
        assertFalse(load.isShowing());
        assertEquals("D Major", Screen.text(restarted, R.id.text_key_mode));
        assertEquals("100 BPM", Screen.text(restarted, R.id.text_bpm));
        assertEquals("D G A Empty /6", sequence(restarted));
    }

    /** Job 11: saved progressions keep their save order after a restart and after a removal. */
    @Test
    public void savedOrderAndRemovalSurviveRestart() {
        MainActivity activity = Screen.start();
        // The names are out of alphabetical order, so a list sorted by name would fail; each save
        // adds one more chord, giving each row a distinct summary.
        String[] names = {"Zulu", "Alpha", "Mike", "Bravo"};
        for (int i = 0; i < names.length; i++) {
            add(activity, i);
            save(activity, names[i]);
        }
        Dialog load = load(Screen.start());
        assertEquals(Arrays.asList("Zulu|C", "Alpha|C Dm", "Mike|C Dm Em", "Bravo|C Dm Em F"), rows(load));
        // The open list drops the row at once; the restart below checks that the removal was
        // stored too.
        Screen.click(row(load, 1).findViewById(R.id.image_remove));
        assertEquals(Arrays.asList("Zulu|C", "Mike|C Dm Em", "Bravo|C Dm Em F"), rows(load));

        MainActivity restarted = Screen.start();
        load = load(restarted);
        assertEquals(Arrays.asList("Zulu|C", "Mike|C Dm Em", "Bravo|C Dm Em F"), rows(load));
        Screen.click(row(load, 1).findViewById(R.id.frame_layout));
        Screen.click(load.findViewById(R.id.button_load));
        // Row 1 is now Mike, so loading it gives the three chords saved with it.
        assertEquals("C Dm Em /4", sequence(restarted));
    }
}
