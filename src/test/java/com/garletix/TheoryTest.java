/*
 * Tests the theory layer. KeyParser modes become rooted scales, scales yield chords with symbols
 * and degree notations, and notes and intervals are parsed, measured and transposed. Expected
 * scale strings write each note as its spelling followed by its MIDI number, so one assertion
 * checks both.
 */
package com.garletix;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class TheoryTest {

    /**
     * It is public and static because the playback tests import it to build keys. The mode is
     * parsed first, so an unknown mode throws before any root is set.
     */
    public static Scale key(int rootMidi, String mode) {
        Scale scale = Scale.fromMode(KeyParser.parse(mode));
        scale.setRoot(Note.fromMidi(rootMidi));
        return scale;
    }

    private static String notes(Scale scale) {
        StringBuilder sb = new StringBuilder();
        // Notes are separated by single spaces with none before the first, giving strings such as
        // "C60 D62".
        for (Note n : scale.getNotes()) {
            sb.append(sb.length() == 0 ? "" : " ").append(n.getSpelling()).append(n.getMidi());
        }
        return sb.toString();
    }

    /**
     * Only CompleteTheoryException counts as a pass. Any other exception escapes and fails the
     * test, and a call that returns normally reaches fail.
     */
    private static void assertThrows(Runnable r) {
        try {
            r.run();
            fail("no CompleteTheoryException");
        } catch (CompleteTheoryException expected) {
        }
    }

    /** Each mode's intervals from the root and its letter spelling, on natural, flat and sharp roots. */
    @Test
    public void modesSpellAndSpaceTheirNotes() {
        assertEquals("C60 D62 E64 F65 G67 A69 B71", notes(key(60, "Major")));
        assertEquals("D62 E64 F65 G67 A69 B71 C72", notes(key(62, "Dorian")));
        // Bb comes from pitch class 10 in Minor's spelling table. The m3, m6 and m7 steps then
        // give Db73, Gb78 and Ab80.
        assertEquals("Bb70 C72 Db73 Eb75 F77 Gb78 Ab80", notes(key(70, "Minor")));
        // The seventh note is spelled E# at 77, the pitch of F, because each scale step keeps its
        // own letter.
        assertEquals("F#66 G#68 A#70 B71 C#73 D#75 E#77", notes(key(66, "Major")));
        // Ionian is not in the mode table, so parse throws.
        assertThrows(() -> KeyParser.parse("Ionian"));
    }

    /** Chord symbols (cards' names) and degree notations of the key's chords. */
    @Test
    public void chordSymbolsAndNotations() {
        Scale cMajor = key(60, "Major");
        String symbols = "", notations = "";
        for (int d = 0; d < 7; d++) {
            InScaleChord chord = InScaleChord.createInScale(cMajor, ChordType.TRIAD, d);
            symbols += " " + chord.getModeName();
            notations += " " + chord.getSymbol();
        }
        assertEquals(" C Dm Em F G Am B°", symbols);
        assertEquals(" I ii iii IV V vi vii°", notations);

        // Index 3 is the fourth degree. Lydian's A4 puts it on F#, and the triad on F# is
        // diminished.
        InScaleChord lydianFourth = InScaleChord.createInScale(key(60, "Lydian"), ChordType.TRIAD, 3);
        assertEquals("F#°", lydianFourth.getModeName());
        assertEquals("iv°", lydianFourth.getSymbol());
        InScaleChord majorSeventh = InScaleChord.createInScale(cMajor, ChordType.SEVENTH, 0);
        assertEquals("Cmaj7", majorSeventh.getModeName());
        assertEquals("Imaj7", majorSeventh.getSymbol());
        assertEquals("F5", InScaleChord.createInScale(cMajor, ChordType.POWER, 3).getModeName());
        assertEquals("Fsus(#4)", InScaleChord.createInScale(cMajor, ChordType.SUS4, 3).getModeName());
    }

    /** A chord of another mode is written against the key with flats or sharps before its degree. */
    @Test
    public void borrowedChordNotation() {
        Scale cMajor = key(60, "Major");
        InScaleChord minorThird = InScaleChord.createInScale(key(60, "Minor"), ChordType.TRIAD, 2);
        assertEquals("III", minorThird.getSymbol());
        // Against C major the same Eb chord is a lowered third degree. The Dorian ii below needs
        // no sign because its D minor chord is also C major's ii.
        assertEquals("bIII", minorThird.formatSymbol(cMajor));
        assertEquals("#iv°", InScaleChord.createInScale(key(60, "Lydian"), ChordType.TRIAD, 3).formatSymbol(cMajor));
        assertEquals("ii", InScaleChord.createInScale(key(60, "Dorian"), ChordType.TRIAD, 1).formatSymbol(cMajor));
    }

    /** Note names: octave default, accidentals, malformed names and names that do not fit the pitch. */
    @Test
    public void noteParsing() {
        assertEquals(60, Note.parse("C").getMidi());
        // A name without an octave lands at 60 and C4 lands at 48, so the default octave number is
        // 5. By the same rule F##3 is F at 41 raised two steps to 43.
        assertEquals(48, Note.parse("C4").getMidi());
        assertEquals(70, Note.parse("Bb").getMidi());
        Note fDoubleSharp = Note.parse("F##3");
        assertEquals(43, fDoubleSharp.getMidi());
        assertEquals("F##", fDoubleSharp.getSpelling());
        for (final String bad : new String[] {"", "H", "c", "C#b", "C#######", "C10"}) {
            assertThrows(() -> Note.parse(bad));
        }

        Note blackKey = Note.fromMidi(61);
        blackKey.setName("Db");
        assertEquals("Db", blackKey.getSpelling());
        assertThrows(() -> blackKey.setName("D"));
    }

    /** Interval names by letter distance, unknown names, and the spelling of transposed notes. */
    @Test
    public void intervals() {
        Interval tenth = Interval.parse("m10");
        assertEquals(15, tenth.getSemitones());
        assertEquals(10, tenth.getDegree());
        // M4 is not a valid name, because fourths are perfect, augmented or diminished.
        assertThrows(() -> Interval.parse("M4"));

        assertEquals("M3", Interval.between(Note.parse("C"), Note.parse("E")).getName());
        assertEquals("d4", Interval.between(Note.parse("C"), Note.parse("Fb")).getName());
        // Cb6 is 71, the same pitch as B, but its letter is one step above B, so the interval is a
        // diminished second.
        assertEquals("d2", Interval.between(Note.parse("B"), Note.parse("Cb6")).getName());

        Note gSharp = Interval.parse("M3").transpose(Note.parse("E"));
        assertEquals("G#", gSharp.getSpelling());
        assertEquals(68, gSharp.getMidi());
        Note c = Interval.parse("m2").transpose(Note.parse("B"));
        assertEquals("C", c.getSpelling());
        assertEquals(72, c.getMidi());
        assertEquals("Eb", Interval.parse("M3").transpose(Note.parse("Cb")).getSpelling());
        // Transposing a note made by fromMidi gives a note spelled with both names of its pitch.
        assertEquals("C#/Db", Interval.parse("m2").transpose(Note.fromMidi(60)).getSpelling());
    }
}
