package com.garletix;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class immutable. Each instance of class represents interval or transposition.
 * Each instance responds for all possible interval names and may transpose Note by itself
 */
public class Interval implements Comparable
{
    private String name;//name of the interval
    private int semitones;
    private int degree;

    //key - interval name, value - amount of semitones in this interval
    public static final HashMap<String, Integer> SEMITONES_BY_NAME = new HashMap<>();

    //key - amount of semitones, value - list of interval names which have specific semitones
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, List<String>> NAMES_BY_SEMITONE = new HashMap<>();

    static
    {
        // Row index equals the semitone count, so every name in a row shares it; "M3" and "d4"
        // both mean 4 semitones. The rows end at 24 semitones, the upper bound checked in create.
        String [][] ints = new String[][]
        {
                {"P1", "d2", "ddd3"},
                {"m2", "A1", "dd3"},
                {"M2", "d3", "AA1", "ddd4"},
                {"m3", "A2", "AAA1", "dd4"},
                {"M3", "d4", "AA2", "ddd5"},
                {"P4", "A3", "AAA2", "dd5"},
                {"d5", "A4", "AA3", "dd6"},
                {"P5", "d6", "AA4", "ddd7"},
                {"m6", "A5", "AAA4", "dd7"},
                {"M6", "d7", "AA5", "ddd8"},
                {"m7", "A6", "AAA5", "dd8"},
                {"M7", "d8", "AA6", "dd9"},
                {"P8", "A7", "AAA6", "d9"},
                {"m9", "A8", "AA7", "dd10"},
                {"M9", "d10", "AA8", "ddd11"},
                {"m10", "A9", "AAA8", "dd11"},
                {"M10", "d11", "AA9", "ddd12"},
                {"P11", "A10", "AAA9", "dd12"},
                {"d12", "A11", "AA10", "dd13"},
                {"P12", "d13", "AA11", "ddd14"},
                {"m13", "A12", "AAA11", "dd14"},
                {"M13", "d14", "AA12", "ddd15"},
                {"m14", "A13", "AAA12", "dd15"},
                {"M14", "d15", "AA13"},
                {"P15", "A14", "AAA13"}
        };

        for (int i = 0; i < ints.length; i++)
        {
            for (String s : ints[i])
                SEMITONES_BY_NAME.put(s, i);
            NAMES_BY_SEMITONE.put(i, Arrays.asList(ints[i]));
        }
    }

    /**
     * Private constructor. Use create method instead
     */
    private Interval() { }

    /**
     * @param degree - amount of lines covered by each interval including this
     * @param semitones - amount of semitones covered by the interval
     */
    public static Interval create(int degree, int semitones)
    {
        if (semitones > 24 || semitones < 0)
            throw new CompleteTheoryException("Semitones is out of range [0..24] when creating interval: " + String.valueOf(semitones));
        if (degree > 15 || degree < 1)
            throw new CompleteTheoryException("Degrees are out of range [1..15] when creating interval: " + String.valueOf(degree));

        Interval result = new Interval();
        result.semitones = semitones;
        result.degree = degree;

        // The letters are stripped and the remaining digits compared with the degree; if no name
        // in the row fits, name stays null and toString prints "null".
        for (String value : NAMES_BY_SEMITONE.get(semitones))
            if (value.replaceAll("[A-z]","").equals(String.valueOf(degree)))
                result.name = value;

        return result;
    }

    public static Interval between(Note noteA, Note noteB)
    {
        int distance = distance(noteA, noteB);
        // Absolute value, so the interval ignores which note is higher.
        int semitones = Math.abs(noteA.getMidi() - noteB.getMidi());
        return Interval.create(distance, semitones);
    }

    /**
     * @param name - one of the interval names
     * @return Instance of class Interval with specific name. Throws if the name is unknown.
     */
    public static Interval parse(String name)
    {
        if (!SEMITONES_BY_NAME.containsKey(name))
            throw new CompleteTheoryException("Unknown interval: " + name);

        Interval result = new Interval();
        result.semitones = SEMITONES_BY_NAME.get(name);
        // The digits after the quality letters give the degree; "m10" gives 10.
        result.degree = Integer.valueOf(name.replaceAll("[A-z]",""));
        result.name = name;
        return result;
    }

    /**
     * @param noteA Note with specified name
     * @param interval Interval which will be applied to the first note
     * @param final_note Note with UNKNOWN NAME. It's the result of transposing Note A by Interval.
     *                    It's midi must be <= 127
     * @return String - final note name. Throws if Note A has no name.
     */
    public static String nameFrom(Note noteA, Interval interval, Note final_note)
    {
        if (!noteA.hasName())
            throw new CompleteTheoryException("Can't identify new note title when A note has no name");
        String lettersOrder = "CDEFGAB";

        int cIndex = lettersOrder.indexOf("" + noteA.getSpelling().charAt(0));
        // Example: from E (index 2) by a third (degree 3), degree is 4, letter G, and octaveDiff
        // 0.
        int degree = (cIndex + interval.getDegree() - 1) % 7;
        int octaveDiff = (cIndex + interval.getDegree() - 1) / 7;

        // Removing accidentals gives the midi of the plain letter, whose octave anchors the result
        // letter; B# would otherwise land an octave too high.
        Note cNote = Note.fromMidi(noteA.getMidi() + noteA.getFlatCount() - noteA.getSharpCount());
        Note result = Note.parse("" + lettersOrder.charAt(degree));
        result.shiftOctave(cNote.getOctave() + octaveDiff);

        StringBuilder resultStr = new StringBuilder(result.getSpelling());
        int transposed = result.getMidi();

        // Accidentals are appended until the plain letter's midi meets the target; a major third
        // above E reaches G#.
        while (transposed - final_note.getMidi() != 0)
            if (transposed - final_note.getMidi() > 0)
            {
                transposed--;
                resultStr.append("b");
            }
            else
            {
                transposed++;
                resultStr.append("#");
            }

        return resultStr.toString();
    }

    /**
     * Parses all strings by Interval.parse and returns result of transformation
     * Exception is thrown there, if there are errors
     */
    public static List<Interval> parseAll(String... intervals)
    {
        List<Interval> result = new ArrayList<>();
        for (String item : intervals)
            result.add(Interval.parse(item));
        return result;
    }

    /**
     * @param noteA One Note with set name
     * @param noteB Another Note with set name
     * @return Amount of letter steps between the notes plus one. Throws if a note has no name.
     */
    public static int distance(Note noteA, Note noteB)
    {
        if (!noteA.hasName() || !noteB.hasName())
            throw new CompleteTheoryException("Can't identify distance when A note name or B note name was not provided.");

        Note cNoteA = Note.fromMidi(noteA.getMidi() + noteA.getFlatCount() - noteA.getSharpCount());
        Note cNoteB = Note.fromMidi(noteB.getMidi() + noteB.getFlatCount() - noteB.getSharpCount());
        String lettersOrder = "CDEFGAB";

        // Letter index plus seven per octave gives an absolute letter position; the difference
        // plus one is the interval degree, so a unison is 1.
        return Math.abs(lettersOrder.indexOf(noteA.getSpelling().charAt(0)) + cNoteA.getOctave() * 7 -
                (lettersOrder.indexOf(noteB.getSpelling().charAt(0)) + cNoteB.getOctave() * 7)) + 1;
    }

    public int getSemitones()
    {
        return this.semitones;
    }

    public int difference(Interval i)
    {
        return this.getSemitones() - i.getSemitones();
    }

    public Note transpose(Note from)
    {
        // Throws if the sum passes 127.
        Note result = Note.fromMidi(from.getMidi() + semitones);
        if (from.hasName())
            result.setName(Interval.nameFrom(from, this, result));
        return result;
    }

    public int getDegree()
    {
        return degree;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int compareTo(Object o)
    {
        return difference((Interval) o);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Interval))
            return false;
        Interval i = (Interval)o;
        return this.getSemitones() == i.getSemitones() && this.getDegree() == i.getDegree();
    }

    @Override
    public int hashCode()
    {
        // Depends only on semitones, which stays consistent with equals since equal intervals
        // share semitones.
        return 47 * 5 + semitones;
    }

    @Override
    public String toString()
    {
        return this.getName() + "[" + String.valueOf(semitones) + "]";
    }
}
