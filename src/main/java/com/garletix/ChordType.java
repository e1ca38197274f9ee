/*
 * Defines a fixed set of chord shapes, each a list of scale-step offsets from a chord root plus a
 * display name. InScaleChord adds each offset to its root index to pick notes from a parent scale,
 * and fromName maps a stored name back to the shared constant.
 */
package com.garletix;

import java.util.Arrays;
import java.util.List;

public class ChordType
{
    /**
     * Offsets count scale positions, not semitones: 0, 2, 4 on root index 1 picks scale notes 1, 3
     * and 5.
     */
    public static final ChordType TRIAD = new ChordType(Arrays.asList(0, 2, 4), "Triad");
    public static final ChordType SEVENTH = new ChordType(Arrays.asList(0, 2, 4, 6), "Seventh");
    public static final ChordType NINTH = new ChordType(Arrays.asList(0, 2, 4, 6, 8), "Ninth");
    public static final ChordType POWER = new ChordType(Arrays.asList(0, 4), "Power");
    public static final ChordType SUS2 = new ChordType(Arrays.asList(0, 1, 4), "Sus2");
    public static final ChordType SUS4 = new ChordType(Arrays.asList(0, 3, 4), "Sus4");

    private String name;
    private List<Integer> intervals;

    /**
     * @param intervals Indexes of notes which are used to generate notes relative to the root
     *                  List size and indexes defines the type of the chord
     */
    private ChordType(List<Integer> intervals, String name)
    {
        this.name = name;
        this.intervals = intervals;
    }

    /**
     * Needs an exact, case-sensitive match, so "triad" returns null; a null name throws
     * NullPointerException from the string switch.
     */
    public static ChordType fromName(String name)
    {
        switch (name)
        {
            case "Triad": return TRIAD;
            case "Seventh": return SEVENTH;
            case "Ninth": return NINTH;
            case "Power": return POWER;
            case "Sus2": return SUS2;
            case "Sus4": return SUS4;
            default: return null;
        }
    }

    public List<Integer> getIntervals()
    {
        return intervals;
    }

    public String getName()
    {
        return name;
    }
}
