/*
 * A fixed catalogue of named rhythm patterns. Each pattern is a list of hits saying which chord
 * notes sound at which beat offset within an entry. Patterns are shared constants found by name,
 * and getHits hands every caller the same list.
 */
package com.garletix.playback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RhythmPattern {

    /**
     * notes holds note indexes into the chord, which PlaybackBase then shifts by chord type. time
     * is in beats from the start of the entry.
     */
    static class RhythmHit {
        public List<Integer> notes;
        public float time;

        public static RhythmHit create(String notes, float time) {
            RhythmHit h = new RhythmHit();
            h.time = time;
            h.notes = new ArrayList<>();
            // Each character is parsed as one digit, so "123" gives [1, 2, 3], and a non-digit
            // throws NumberFormatException.
            for (Character c : notes.toCharArray()) {
                h.notes.add(Integer.valueOf(c.toString()));
            }
            return h;
        }

        @Override
        public String toString() {
            return String.valueOf(time) + ": " + notes.toString();
        }
    }

	/**
	 * One note every half beat, cycling through indexes 0 to 3 twice over four beats. As in every
	 * pattern here, hits are in ascending time.
	 */
	public static final RhythmPattern ABCD =
        new RhythmPattern("ABCD", Arrays.asList(
                RhythmHit.create("0", 0.0f),
                RhythmHit.create("1", 0.5f),
                RhythmHit.create("2", 1.0f),
                RhythmHit.create("3", 1.5f),

                RhythmHit.create("0", 2.0f),
                RhythmHit.create("1", 2.5f),
                RhythmHit.create("2", 3.0f),
                RhythmHit.create("3", 3.5f)
		));

    public static final RhythmPattern ABBB =
        new RhythmPattern("ABBB", Arrays.asList(
        		RhythmHit.create("0", 0.0f),
                RhythmHit.create("123", 0.5f),
                RhythmHit.create("123", 1.0f),
                RhythmHit.create("123", 1.5f),

                RhythmHit.create("0", 2.0f),
                RhythmHit.create("123", 2.5f),
                RhythmHit.create("123", 3.0f),
                RhythmHit.create("123", 3.5f)
        ));
    public static final RhythmPattern AB =
        new RhythmPattern("AB", Arrays.asList(
        		RhythmHit.create("0", 0.0f),
                RhythmHit.create("123", 1.0f),

                RhythmHit.create("0", 2.0f),
                RhythmHit.create("123", 3.0f)
        ));
    public static final RhythmPattern PRESS_X2 =
        new RhythmPattern("PressX2", Arrays.asList(
                RhythmHit.create("0123", 0.0f),

                RhythmHit.create("0123", 2.0f)
        ));
    public static final RhythmPattern PRESS_X4 =
        new RhythmPattern("PressX4", Arrays.asList(
                RhythmHit.create("0123", 0.0f),
                RhythmHit.create("0123", 1.0f),
                RhythmHit.create("0123", 2.0f),
                RhythmHit.create("0123", 3.0f)
    ));

    private RhythmPattern(String name, List<RhythmHit> hits) {
    	this.name = name;
    	this.hits = hits;
    }

    /*
     * Takes a rhythm name as argument and returns a reference to the rhythm with that name,
     * or null if there is no such rhythm. Matching is case insensitive.
     */
    public static RhythmPattern byName(String name) {
        // Stored names such as "PressX2" upper-case to these labels, so the output of getName, as
        // written by serialize, matches here again.
        switch (name.toUpperCase()) {
            case "ABCD": return RhythmPattern.ABCD;
            case "ABBB": return RhythmPattern.ABBB;
            case "AB": return RhythmPattern.AB;
            case "PRESSX2": return RhythmPattern.PRESS_X2;
            case "PRESSX4": return RhythmPattern.PRESS_X4;
        }

        return null;
    }

	private String name;
	private List<RhythmHit> hits;

	public String getName() {
		return name;
	}

	public List<RhythmHit> getHits() {
		return hits;
	}
}
