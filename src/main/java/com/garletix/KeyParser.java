package com.garletix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One mode: its name, its intervals from the root and the spelling of each of the twelve roots.
 *
 * parse gives one shared instance per name, so parsing the same name twice gives the same mode.
 */
public class KeyParser
{
    /**
     * Filled once by the static block and looked up by exact, case-sensitive name. A null or
     * unknown name finds nothing, and parse throws for it.
     */
    private static final HashMap<String, KeyParser> MODES = new HashMap<>();

    //Root spellings are indexed by pitch class, as each root stands in the mode's parent major key
    static
    {
        add("Major", "C Db D Eb E F F# G Ab A Bb B", "P1", "M2", "M3", "P4", "P5", "M6", "M7");
        add("Minor", "C C# D D# E F F# G G# A Bb B", "P1", "M2", "m3", "P4", "P5", "m6", "m7");
        add("Dorian", "C C# D Eb E F F# G G# A Bb B", "P1", "M2", "m3", "P4", "P5", "M6", "m7");
        add("Phrygian", "C C# D D# E F F# G G# A A# B", "P1", "m2", "m3", "P4", "P5", "m6", "m7");
        add("Lydian", "C Db D Eb E F Gb G Ab A Bb B", "P1", "M2", "M3", "A4", "P5", "M6", "M7");
        add("Mixolydian", "C C# D Eb E F F# G Ab A Bb B", "P1", "M2", "M3", "P4", "P5", "M6", "m7");
        add("Locrian", "C C# D D# E F F# G G# A A# B", "P1", "m2", "m3", "P4", "d5", "m6", "m7");
    }

    private String name;
    private List<String> noteNames;
    //Intervals from the root; Scale.fromMode reads this list directly
    List<Interval> intervals;

    private KeyParser() { }

    /**
     * A second add with the same name replaces the earlier mode.
     */
    private static void add(String name, String noteNames, String... intervals)
    {
        KeyParser mode = new KeyParser();
        mode.name = name;
        // The string is split on single spaces into twelve names. Arrays.asList gives a fixed-size
        // list, so callers of getNoteNames can replace entries but not add or remove them.
        mode.noteNames = Arrays.asList(noteNames.split(" "));
        mode.intervals = Interval.parseAll(intervals);
        MODES.put(name, mode);
    }

    /**
     * @param name One of Major, Minor, Dorian, Phrygian, Lydian, Mixolydian, Locrian
     * @return The mode with this name. Throws if the name is unknown.
     */
    public static KeyParser parse(String name)
    {
        KeyParser result = MODES.get(name);
        if (result == null)
            throw new CompleteTheoryException("Unknown mode: " + name);
        return result;
    }

    public String getName()
    {
        return name;
    }

    public List<String> getNoteNames()
    {
        return noteNames;
    }
}
