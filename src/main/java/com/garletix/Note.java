/*
 * Represents a pitch as a MIDI number from 0 to 127, with an optional letter-plus-accidental
 * spelling, where an empty name means unnamed. parse turns text such as "C#4" into MIDI, and
 * setName attaches a spelling only if it can sound at the current MIDI value. Octave and pitch
 * class come from dividing by 12, and shiftOctave rebuilds the MIDI from pitch class and an
 * absolute octave. The sharp and flat counts let Interval recover the natural letter's MIDI.
 * Equality, hashing and ordering use only the MIDI value, so enharmonic spellings compare equal.
 */
package com.garletix;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * Class which identifies note by midivalue and name
 * Has operational method to work with notes
 * Delegates interval stuff to Interval class
 */
public class Note implements Comparable
{
    /**
     * Always kept within 0..127 by the constructor and shiftOctave.
     */
    private int midi;
    /**
     * Empty string stands for unnamed; hasName and the accidental counters depend on that.
     */
    private String name;

    //Map which contains all WHITE notes with it's number relative to start of the octave
    //Used to identify black notes by white notes and vice versa
    public static final HashMap<Character, Integer> NATURAL_OFFSETS;
    /**
     * Inverse of NATURAL_OFFSETS, filled from it in the static block so the two maps stay
     * consistent.
     */
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, Character> LETTERS_BY_OFFSET;

    //Init natural notes offsets
    static
    {
        NATURAL_OFFSETS = new HashMap<>();
        NATURAL_OFFSETS.put('C', 0);
        NATURAL_OFFSETS.put('D', 2);
        NATURAL_OFFSETS.put('E', 4);
        NATURAL_OFFSETS.put('F', 5);
        NATURAL_OFFSETS.put('G', 7);
        NATURAL_OFFSETS.put('A', 9);
        NATURAL_OFFSETS.put('B', 11);

        LETTERS_BY_OFFSET = new HashMap<>();
        for (Map.Entry<Character, Integer> e : NATURAL_OFFSETS.entrySet())
            LETTERS_BY_OFFSET.put(e.getValue(), e.getKey());
    }

    /**
     * Private - use parse or fromMidi instead
     */
    private Note(int midi)
    {
        // Every factory path goes through this check, so no Note holds an out-of-range MIDI value.
        if (midi < 0 || midi > 127)
            throw new CompleteTheoryException("Midi value " + String.valueOf(midi) + " is out of range[0..127] when creating note");
        this.midi = midi;
        name = "";
    }

    /**
     * Copies an already validated note without repeating the checks.
     */
    private Note(Note copy)
    {
        midi = copy.midi;
        name = copy.name;
    }

    public static Note fromMidi(int midi)
    {
        return new Note(midi);
    }

    public static Note copyOf(Note note)
    {
        return new Note(note);
    }

    public static Note parse(String name)
    {
        // Accepts a letter, then one to six sharps or up to six flats, then one optional octave
        // digit; an empty name passes this check and is rejected by the next one.
        if (!(name.replaceAll("^[A-G]([#]{1,6}|[b]{0,6})\\d?", "").isEmpty()))
            throw new CompleteTheoryException("Note name is not verified when creating from name: " + name);
        if (name.isEmpty())
            throw new CompleteTheoryException("Note name can't be empty when creating from name.");

        char[] arr = name.toCharArray();
        Character letter = arr[0];
        Character numberCh = arr[arr.length - 1];
        // Octave 5 is the default, which puts an unnumbered "C" at MIDI 60.
        int octave = 5;
        if (Character.isDigit(numberCh))
            octave = Integer.parseInt(numberCh.toString());

        // Strips letter and digit, leaving only accidentals, whose count becomes the signed shift.
        String modifier = name.replaceAll("[A-G]","").replaceAll("\\d","");
        int shift = modifier.length();
        if (!modifier.isEmpty() && modifier.contains("b"))
            shift *= -1;

        // "C#4" gives 4 * 12 + 0 + 1 = 49, and "Eb" gives 5 * 12 + 4 - 1 = 63.
        Note result = Note.fromMidi(octave * 12 + Note.NATURAL_OFFSETS.get(letter) + shift);
        // The octave digit is dropped because the octave already lives in the MIDI value.
        result.setName(name.replaceAll("\\d", ""));
        return result;
    }

    public boolean hasName()
    {
        return !name.isEmpty();
    }

    public int getMidi()
    {
        return midi;
    }

    public int semitonesFrom(Note arg)
    {
        return this.getMidi() - arg.getMidi();
    }

    public void shiftOctave(int octaves)
    {
        // Takes an absolute octave, not a relative shift: pitch class 4 with octaves 5 gives MIDI
        // 64.
        int result = this.getPitchClass() + octaves * 12;
        if (result < 0 || result > 127)
            throw new CompleteTheoryException("Midi value " + String.valueOf(result) + " is out of range[0..127] when setting octave");
        midi = result;
    }

    public void setName(String name)
    {
        // Allows up to nine accidentals, more than parse does, so spellings built by transposition
        // can be stored.
        if (!(name.replaceAll("^[A-G]([#]{1,9}|[b]{0,9})", "").isEmpty()))
            throw new CompleteTheoryException("Note name is not verified when setting name: " + name);
        if (name.isEmpty())
        {
            this.name = "";
            return;
        }

        char[] arr = name.toCharArray();
        // Every character after the letter is one accidental, and a "b" anywhere makes the shift
        // negative.
        int shift = arr.length - 1;
        if (name.contains("b"))
            shift *= -1;

        // Trying octaves 0 to 10 lets spellings cross octave boundaries: "B#" on MIDI 60 matches
        // at 4 * 12 + 11 + 1, and "Cb" on 59 matches at 5 * 12 - 1.
        boolean entered = false;
        // Checks octaves 0..10 for a pitch matching letter plus accidentals; the name is kept only
        // if one equals the current midi.
        for (int i = 0; i <= 10; i++)
            if (i * 12 + Note.NATURAL_OFFSETS.get(arr[0]) + shift == this.midi)
            {
                entered = true;
                break;
            }
        if (!entered)
            throw new CompleteTheoryException("Impossible note name for current midivalue when setting name: " + name + " Midi: " + String.valueOf(midi));

        this.name = name;
    }

    public int getOctave()
    {
        // Integer division, so MIDI 60 is octave 5, the same convention parse uses.
        return midi / 12;
    }

    @Override
    public int compareTo(Object arg)
    {
        return this.semitonesFrom((Note)arg);
    }

    public int getPitchClass()
    {
        return midi % 12;
    }

    public String getSpelling()
    {
        if (hasName())
            return name;
        return getDefaultSpelling();
    }

    @Override
    public boolean equals(Object arg)
    {
        if (!(arg instanceof Note))
            return false;
        Note argN = (Note)arg;
        // Compares MIDI only, so C# and Db at the same pitch are equal.
        return this.getMidi() == argN.getMidi();
    }

    public String getDefaultSpelling()
    {
        if (LETTERS_BY_OFFSET.containsKey(getPitchClass()))
            return String.valueOf(Note.LETTERS_BY_OFFSET.get(getPitchClass()));
        // Black keys get both spellings from their neighbours: pitch class 1 gives "C#/Db".
        return LETTERS_BY_OFFSET.get((getPitchClass() + 11) % 12) + "#" +
                "/" + Note.LETTERS_BY_OFFSET.get((getPitchClass() + 1) % 12) + "b";
    }

    public int getSharpCount()
    {
        if (!hasName())
            throw new CompleteTheoryException("Can't return sharps count if no name was set to note");
        // Removing letters and flats leaves only the sharps to count.
        return getSpelling().replaceAll("[A-Gb]", "").length();
    }

    public int getFlatCount()
    {
        if (!hasName())
            throw new CompleteTheoryException("Can't return flats count if no name was set to note");
        // Removing letters and sharps leaves only the flats to count.
        return getSpelling().replaceAll("[A-G#]","").length();
    }

    @Override
    public int hashCode()
    {
        // Derived from MIDI alone, which keeps it consistent with equals.
        return midi + 51;
    }

    @Override
    public String toString()
    {
        return getSpelling() + "[" + String.valueOf(midi) + "]";
    }
}
