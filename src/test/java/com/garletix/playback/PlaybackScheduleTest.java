/*
 * Drives PlaybackBase through a Recorder that overrides its output hooks and only logs what they
 * receive. This lets the tests check timing and pitch choices without sound or files. Live
 * playback reports notes in milliseconds through noteOn and timers through scheduleTimer and
 * scheduleEnd. Export reports notes in beats through scheduleNote, between prepare and exportMidi.
 */
package com.garletix.playback;

import com.garletix.ChordType;
import com.garletix.Scale;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.garletix.TheoryTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaybackScheduleTest {

    static class Recorder extends PlaybackBase {
        final List<String> notes = new ArrayList<>();
        final List<String> timers = new ArrayList<>();
        final List<Float> beats = new ArrayList<>();
        String export = "";

        @Override
        protected void prepare(int tempo) {
            export += "prepare " + tempo + ";";
        }

        @Override
        protected void noteOn(int note, int whenMs) {
            notes.add(note + "@" + whenMs);
        }

        @Override
        protected void scheduleNote(int note, float when, float duration) {
            notes.add(note + "/" + duration);
            beats.add(when);
        }

        @Override
        protected void scheduleTimer(int delay, int i) {
            timers.add(i + "@" + delay);
        }

        @Override
        protected void scheduleEnd(int delay) {
            timers.add("end@" + delay);
        }

        @Override
        protected void exportMidi() {
            export += "export " + notes.size();
        }
    }

    private static String chord(Scale key, int degree, ChordType type) {
        Recorder r = new Recorder();
        // The entry belongs to no progression and lasts one beat. With PRESS_X2 only the first
        // press's four notes are recorded, all at 0 ms.
        r.playEntry(ProgressionEntry.create(null, key, degree, type, RhythmPattern.PRESS_X2, TimeSignature.ONE), 120);
        return r.notes.toString();
    }

    private static ChordProgression progression(int tempo, TimeSignature first, TimeSignature second) {
        ChordProgression p = new ChordProgression(key(60, "Major"), tempo);
        p.addEntry(ProgressionEntry.create(p, p.getKey(), 0, ChordType.TRIAD, RhythmPattern.PRESS_X2, first));
        p.addEntry(ProgressionEntry.createEmpty(p, TimeSignature.TWO));
        p.addEntry(ProgressionEntry.create(p, p.getKey(), 4, ChordType.TRIAD, RhythmPattern.PRESS_X2, second));
        return p;
    }

    /** Preview of a 2-beat entry: the rhythm's hits from beat 2 on are dropped, times in ms. */
    @Test
    public void previewDropsHitsPastEntryLength() {
        Recorder r = new Recorder();
        ChordProgression p = new ChordProgression(key(60, "Major"), 120);
        r.playEntry(ProgressionEntry.create(p, p.getKey(), 0, ChordType.TRIAD, RhythmPattern.ABCD, TimeSignature.TWO), 120);
        // At 120 bpm a beat is 500 ms, and the four notes sound 250 ms apart within the two beats.
        // The bass 36 is C two octaves below 60, followed by C, E and G from 48.
        assertEquals("[36@0, 48@250, 52@500, 55@750]", r.notes.toString());
        assertTrue(r.timers.isEmpty());
    }

    /** Tone indexes shift by chord type (triad -1, seventh 0, ninth +1); a high root drops an octave. */
    @Test
    public void notesPerChordType() {
        Scale cMajor = key(60, "Major");
        assertEquals("[36@0, 48@0, 52@0, 55@0]", chord(cMajor, 0, ChordType.TRIAD));
        // The seventh chord starts its upper tones one scale step later, giving E, G and B instead
        // of C, E and G. The ninth chord starts one step further on, at G.
        assertEquals("[36@0, 52@0, 55@0, 59@0]", chord(cMajor, 0, ChordType.SEVENTH));
        assertEquals("[36@0, 55@0, 59@0, 62@0]", chord(cMajor, 0, ChordType.NINTH));
        // F# in B major is 71 + 7 = 78. Its bass sits three octaves down at 42, one octave lower
        // than the C chords' two.
        assertEquals("[42@0, 54@0, 58@0, 61@0]", chord(key(71, "Major"), 4, ChordType.TRIAD));
    }

    /** Playback: a timer after each entry but the last at the summed offsets, then the end timer. */
    @Test
    public void playbackTimersAndEnd() {
        ChordProgression p = progression(120, TimeSignature.FOUR, TimeSignature.THREE);
        Recorder r = new Recorder();
        r.playProgressionAt(p, 0);
        // Each beat is 500 ms. The four-beat entry ends at 2000, the two-beat empty entry at 3000,
        // and the three-beat entry at 4500.
        assertEquals("[0@2000, 1@3000, end@4500]", r.timers.toString());
        // The first entry's two presses give eight notes, so index 8 is the third entry's G bass
        // at 3000 ms: 67 − 24 = 43.
        assertEquals("43@3000", r.notes.get(8));

        r = new Recorder();
        r.playProgressionAt(p, 1);
        // Starting at entry 1 measures offsets from that entry, so only the empty entry and the
        // last one are timed.
        assertEquals("[1@1000, end@2500]", r.timers.toString());
        assertEquals("43@1000", r.notes.get(0));
    }

    /** Export: notes go to the tracks at beat positions, no sound and no timers, then the file is written. */
    @Test
    public void exportPlacesNotesInBeats() {
        Recorder r = new Recorder();
        r.playProgression(progression(120, TimeSignature.THREE, TimeSignature.FOUR));
        // Sixteen notes are two entries of eight each; the empty entry adds none.
        assertEquals("prepare 120;export 16", r.export);
        assertTrue(r.timers.isEmpty());
        assertEquals("36/0.5", r.notes.get(0));
        assertEquals("43/0.5", r.notes.get(8));
        // The third entry starts at beat 5, after three beats and the two-beat rest. Each entry's
        // second press falls two beats after its start.
        float[] expected = {0, 2, 5, 7};
        for (int i = 0; i < 16; i += 4) {
            assertEquals(expected[i / 4], r.beats.get(i), 1e-4f);
        }
    }
}
