/*
 * Tests ChordProgression's save format, its parse errors, how setKey moves entries and borrowed
 * chords, and the name lookups for time signatures and rhythms. A borrowed entry is built in
 * another mode on the progression's root. Its origin points back to the progression's key.
 */
package com.garletix.playback;

import com.garletix.ChordType;
import com.garletix.CompleteTheoryException;

import org.junit.Test;

import static com.garletix.TheoryTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class ChordProgressionTest {

    static ProgressionEntry borrowed(ChordProgression p, String mode, int degree) {
        // The root MIDI number comes from the key's first note, so the borrowed scale shares the
        // root and differs only in mode.
        ProgressionEntry e = ProgressionEntry.create(p, key(p.getKey().getNote(0).getMidi(), mode), degree,
                ChordType.TRIAD, RhythmPattern.AB, TimeSignature.FOUR);
        e.setOrigin(p.getKey());
        return e;
    }

    /** The save format: written and read back to an equal progression, empty and borrowed entries included. */
    @Test
    public void serializeParseRoundTrip() {
        ChordProgression p = new ChordProgression(key(62, "Major"), 90);
        p.addEntry(ProgressionEntry.create(p, p.getKey(), 1, ChordType.SEVENTH, RhythmPattern.PRESS_X2, TimeSignature.THREE));
        p.addEntry(ProgressionEntry.createEmpty(p, TimeSignature.TWO));
        p.addEntry(borrowed(p, "Minor", 5));

        String serial = p.serialize();
        // The header is root, tempo and mode. Each entry after a star is degree, chord type,
        // meter, rhythm and, if borrowed, its mode. An empty entry is Empty and its meter.
        assertEquals("62_90_Major*1_Seventh_3_PressX2*Empty_2*5_Triad_4_AB_Minor", serial);
        ChordProgression back = ChordProgression.parse(serial);
        assertEquals(p, back);
        assertEquals(p.hashCode(), back.hashCode());
        // Degree 5 of D minor is Bb, the sixth degree, lowered against D major, which gives bVI.
        assertEquals("bVI", back.getEntry(2).getNotation());
    }

    /** A section of the wrong shape, or an unknown mode, fails with the library's exception. */
    @Test
    public void parseRejectsBadSections() {
        // The first string lacks the empty entry's meter, the second has one field too many, and
        // the third names an unknown mode.
        for (String bad : new String[] {"60_120_Major*Empty", "60_120_Major*1_Triad_4_ABCD_Minor_x", "60_120_Ionian"}) {
            try {
                ChordProgression.parse(bad);
                fail(bad);
            } catch (CompleteTheoryException expected) {
            }
        }
    }

    /** A new key moves every entry; a borrowed chord stays borrowed unless the key takes its mode. */
    @Test
    public void setKeyRekeysEntries() {
        ChordProgression p = new ChordProgression(key(60, "Major"), 120);
        p.addEntry(ProgressionEntry.create(p, p.getKey(), 4, ChordType.TRIAD, RhythmPattern.ABCD, TimeSignature.FOUR));
        p.addEntry(ProgressionEntry.createEmpty(p, TimeSignature.ONE));
        p.addEntry(borrowed(p, "Minor", 2));

        p.setKey(key(62, "Major"));
        // Degree 4 of D major is A.
        assertEquals("A", p.getEntry(0).getPhraseName());
        assertEquals("F", p.getEntry(2).getPhraseName());
        assertNotNull(p.getEntry(2).getOrigin());
        // Degree 2 of D minor is F, which is still a lowered third against D major, so the chord
        // keeps its origin.
        assertEquals("bIII", p.getEntry(2).getNotation());

        p.setKey(key(62, "Minor"));
        assertEquals("Am", p.getEntry(0).getPhraseName());
        // Once the key is D minor itself the chord is native to it. Its origin is cleared and the
        // notation loses its flat.
        assertNull(p.getEntry(2).getOrigin());
        assertEquals("III", p.getEntry(2).getNotation());
    }

    /** Meter and rhythm names as the spinners and the save format give them. */
    @Test
    public void timeSignatureAndRhythmLookups() {
        assertSame(TimeSignature.THREE, TimeSignature.fromString("3/4"));
        assertSame(TimeSignature.THREE, TimeSignature.fromString("3"));
        assertEquals(6f, TimeSignature.fromString("6/8").getBeatLength(), 0f);
        // Unknown names return null rather than throwing, unlike ChordProgression.parse.
        assertNull(TimeSignature.fromString("3/8"));
        // The lowercase pressx2 still finds PRESS_X2.
        assertSame(RhythmPattern.PRESS_X2, RhythmPattern.byName("pressx2"));
        assertSame(RhythmPattern.ABBB, RhythmPattern.byName("ABBB"));
        assertNull(RhythmPattern.byName("Waltz"));
    }
}
