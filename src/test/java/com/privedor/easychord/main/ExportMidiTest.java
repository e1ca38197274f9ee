/*
 * Checks MIDI export for a user who owns pro. With no chords, a snackbar refuses the export; with
 * chords, the storage permission is requested; a denial writes and shares nothing. A grant writes
 * export.mid to external storage and starts a share chooser. The file is parsed with
 * javax.sound.midi to check its tempo and note-on events, and a second export after deleting the
 * file must write and share again.
 */
package com.privedor.easychord.main;

import android.content.Intent;
import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.privedor.easychord.R;
import com.privedor.easychord.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportMidiTest {

    /**
     * The one permission expected in the request record, also passed back as the permissions
     * argument of each result.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    @After
    public void clearPurchases() {
        BillingClient.setOwnedPurchases("inapp");
    }

    /** The share chooser for export.mid that the app started. */
    private static void assertShared(MainActivity activity) {
        // The ACTION_SEND intent is expected to be wrapped in a chooser, so it is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/midi", send.getType());
        assertEquals("content://com.example.easychord.provider/external/export.mid", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Job 12 (pro): no export of an empty progression; the permission is asked for, and once granted export.mid is written and shared. */
    @Test
    public void exportAsksPermissionThenWritesAndShares() throws Exception {
        BillingClient.setOwnedPurchases("inapp", "one_time_purchase");
        MainActivity activity = Screen.start();
        Screen.more(activity, R.id.item_export_midi);
        assertEquals("Add chords before exporting", Screen.snack(activity));
        // An empty progression must stop before any permission request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Cards 0 and 4 append C and G, both at the default 4/4 with ABCD.
        Screen.add(activity, 0, 4);
        Screen.more(activity, R.id.item_export_midi);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears any started activity still queued, so that the null check after the denial sees
        // only what that result started.
        shadowOf(activity).getNextStartedActivity();
        // Request code 1 is the code the result is delivered with; a denied grant must start
        // nothing and write no file.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        File file = new File(Environment.getExternalStorageDirectory(), "export.mid");
        assertFalse(file.exists());

        // The grant is recorded on the shadow application before the result arrives, so a later
        // permission check by the app also passes.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PERMISSION_GRANTED});
        assertShared(activity);
        List<String> events = new ArrayList<>();
        for (Track track : MidiSystem.getSequence(file).getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiMessage message = track.get(i).getMessage();
                // Meta type 0x51 is the MIDI set-tempo event; its data bytes are an unsigned
                // big-endian count of microseconds per quarter note, which is why BigInteger gets
                // sign 1.
                if (message instanceof MetaMessage && ((MetaMessage) message).getType() == 0x51) {
                    events.add("tempo " + new BigInteger(1, ((MetaMessage) message).getData()));
                } else if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON) {
                    events.add(track.get(i).getTick() + ":" + ((ShortMessage) message).getData1());
                }
            }
        }
        // Counts tempo events and note-on events together, across all tracks of the file.
        assertEquals(17, events.size());
        // 60000000 / 128 = 468750 microseconds per quarter note at 128 BPM; "0:36" is note 36 at
        // tick 0 and "1920:43" is note 43 at tick 1920, tied to C first and G second.
        assertTrue(events.contains("tempo " + 60000000 / 128) && events.contains("0:36") && events.contains("1920:43"));

        // With the permission now held, exporting again must recreate the deleted file and share
        // it with no new permission result.
        assertTrue(file.delete());
        Screen.more(activity, R.id.item_export_midi);
        assertShared(activity);
        assertTrue(file.exists());
    }
}
