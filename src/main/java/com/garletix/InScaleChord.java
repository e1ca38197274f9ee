/*
 * Builds a chord from a mode-based Scale and names it. createInScale picks the parent scale's
 * notes at the chord type's offsets from a root index. It stores their intervals from the root in
 * the inherited interval list, then calls setRoot to rebuild the chord's own notes from those
 * intervals. formatSymbol and getModeName look that interval list up in a fixed table to produce a
 * suffix such as "m7", and formatSymbol also writes a Roman-numeral degree.
 */
package com.garletix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InScaleChord extends Scale
{
    //Scale which this chord belongs to
    private Scale scale;
    //This is a reference to ChordType (e.g. this chord is "Triad" or "Seventh" chord)
    private ChordType chordType;
    private int root;

    //Chord symbols by the intervals of the chord
    private static final HashMap<List<Interval>, String> CHORD_SYMBOLS = new HashMap<>();
    /**
     * Indexed by the root reduced modulo 7, so each of the seven scale degrees gets a numeral.
     */
    private static final List<String> DEGREE_NAMES = Arrays.asList("I", "II", "III", "IV", "V", "VI", "VII");

    //Init the Symbol of the intervals
    static
    {
        // Lookups compare whole lists element by element with Interval.equals (semitones and
        // degree), so a chord only matches when its intervals come in this same ascending order.
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "M3", "P5"), "");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "m3", "P5"), "m");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "m3", "d5"), "°");

        CHORD_SYMBOLS.put(Interval.parseAll("P1", "M3", "P5", "M7"), "maj7");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "m3", "P5", "m7"), "m7");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "M3", "P5", "m7"), "7");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "m3", "d5", "m7"), "m7(b5)");

        CHORD_SYMBOLS.put(Interval.parseAll("P1", "M3", "P5", "M7", "M9"), "maj9");
        CHORD_SYMBOLS.put(Interval.parseAll( "P1", "m3", "P5", "m7", "M9"), "m9");
        CHORD_SYMBOLS.put(Interval.parseAll( "P1", "m3", "P5", "m7", "m9"), "m7(b9)");
        CHORD_SYMBOLS.put(Interval.parseAll( "P1", "M3", "P5", "m7", "M9"), "9");
        CHORD_SYMBOLS.put(Interval.parseAll( "P1", "m3", "d5", "m7", "m9"), "m7b5b9");

        CHORD_SYMBOLS.put(Interval.parseAll("P1", "P5"), "5");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "d5"), "b5");

        CHORD_SYMBOLS.put(Interval.parseAll("P1", "M2", "P5"), "sus2");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "m2", "P5"), "sus(b2)");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "m2", "d5"), "susb2b5");

        CHORD_SYMBOLS.put(Interval.parseAll("P1", "P4", "P5"), "sus4");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "A4", "P5"), "sus(#4)");
        CHORD_SYMBOLS.put(Interval.parseAll("P1", "P4", "d5"), "sus4(b5)");
    }

    /**
     * The inherited mode stays null here, so setRoot keeps the names produced by transposition
     * instead of renaming from a mode.
     */
    private InScaleChord()
    {
        super();
    }

    /**
     * @return  Key made of the root index and the chord type name
     */
    public String getKey()
    {
        // Root index 2 on a Seventh chord gives "2_Seventh".
        return String.valueOf(root) + "_" + chordType.getName();
    }

    /**
     * @param scaleWithFinalLetter  Scale whose note at this chord's root is compared with the own root
     *                              to prefix the symbol with flats or sharps. May be null
     * @return                      String symbol of the chord
     */
    public String formatSymbol(Scale scaleWithFinalLetter)
    {
        StringBuilder resultSymbol = new StringBuilder();
        // Matches an "m" not followed by "a", the diminished sign, or "sus"; any such match marks
        // the chord as lower-case, so "maj7" stays upper-case while "m7" does not.
        final String SPELLING_REGEX = "[m](?!a)|°|sus";

        if (scaleWithFinalLetter != null)
        {
            // Each semitone by which this chord's root sits below the reference scale's note adds
            // a "b", and each semitone above adds a "#": own root 61 against reference 62 gives
            // one "b".
            int targetRootMidi = scaleWithFinalLetter.getNote(root).getMidi();
            int currentRootMidi = scale.getNote(root).getMidi();
            while (currentRootMidi != targetRootMidi)
                if (currentRootMidi < targetRootMidi)
                {
                    resultSymbol.append("b");
                    currentRootMidi++;
                }
                else
                {
                    resultSymbol.append("#");
                    currentRootMidi--;
                }
        }

        // The double modulo keeps negative roots in range: root -1 gives (-1 + 7) % 7 = 6, "VII",
        // and root 9 gives "III".
        String rootName = DEGREE_NAMES.get((root % 7 + 7) % 7);
        String symbol = CHORD_SYMBOLS.get(intervals);

        //Selecting between M/m due to chord name (e.g. minor/major/sus etc)
        rootName = symbol.replaceAll(SPELLING_REGEX, "").equals(symbol) ? rootName : rootName.toLowerCase();
        // Drops the minor marker once the numeral's case carries it: "m7" on degree II becomes
        // "ii7", and "m7(b5)" becomes "7(b5)".
        symbol = symbol.replaceAll("[mM](?!a)", "");

        return resultSymbol
                .append(rootName)
                .append(symbol)
                .toString();
    }

    public String getSymbol()
    {
        return formatSymbol(null);
    }

    public Scale getScale()
    {
        return scale;
    }

    public ChordType getChordType()
    {
        return chordType;
    }

    public int getRoot()
    {
        return root;
    }

    @Override
    public String getModeName()
    {
        // Uses the chord's first note spelling, e.g. "D" + "m7" gives "Dm7".
        return getNote(0).getSpelling() + CHORD_SYMBOLS.get(intervals);
    }

    @Override
    public String toString()
    {
        return getModeName() + " " + notes.toString();
    }

    public static InScaleChord createInScale(Scale parentScale, ChordType chord, int root)
    {
        // The mode supplies note names, and Interval.between needs named notes, so both the mode
        // and the applied notes must exist.
        if (parentScale.getMode() == null)
            throw new CompleteTheoryException("Can't create In-Scale-Mode Chord when Scale wasn't created from Mode");
        if (parentScale.getNotes().isEmpty())
            throw new CompleteTheoryException("Can't create In-Scale-Mode Chord when the specific Scale Note wasn't applied");

        InScaleChord result = new InScaleChord();

        result.chordType = chord;
        result.scale = parentScale;
        result.root = root;

        // Copied so the chord holds its own root object rather than the scale's note.
        Note currentNote = Note.copyOf(parentScale.getNote(root));
        List<Integer> indexes = chord.getIntervals();

        for (int i = 0; i < indexes.size(); i++)
        {
            // Indexes past the scale's end continue into the next octave through Scale.getNote: a
            // Triad on root 1 in C major reads indexes 1, 3 and 5 (D, F, A) and yields P1, m3, P5,
            // which maps to "m".
            int itemNoteIndex = indexes.get(i) + root;
            result.intervals.add(Interval.between(currentNote, parentScale.getNote(itemNoteIndex)));
        }

        // Must run after the interval list is filled, because setRoot clears the notes and
        // rebuilds one note per stored interval.
        result.setRoot(parentScale.getNote(root));
        return result;
    }
}
