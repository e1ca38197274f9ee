package com.garletix;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance of scale represents just a set of notes with unknown name or type
 *
 * Scale can only be used to route custom set of notes and give <code>Note</code> objects
 *
 * Scale becomes <code>Mode</code> when it gets name, it's name must match one of the <code>Modes</code>.
 */
public class Scale
{
    private KeyParser mode;

    protected List<Note> notes;//all notes of the scale
    protected List<Interval> intervals;//all intervals of the scale

    /**
     * Users should not create raw scales yet
     */
    protected Scale()
    {
        notes = new ArrayList<>();
        intervals = new ArrayList<>();
    }

    public static Scale fromMode(KeyParser m)
    {
        Scale result = new Scale();
        result.mode = m;
        // Shares the mode's interval list, not a copy.
        result.intervals = m.intervals;
        return result;
    }

    /**
     * @param indexOfTheTwelve Index of the scale note; indexes outside the scale continue in other octaves
     * @return <code>Note</code> by indexOfTheTwelve
     */
    public final Note getNote(int indexOfTheTwelve)
    {
        int octaveShift;
        Note result;

        // Indexes past the end wrap and move up one octave per full pass; with 7 notes, index 9 is
        // note 2 an octave higher.
        if (indexOfTheTwelve >= notes.size())
        {
            // An empty notes list divides by zero here.
            result = getNote(indexOfTheTwelve % notes.size());
            result = Note.copyOf(result);
            // Adds whole passes to the note's own octave, because shiftOctave sets an absolute
            // octave.
            octaveShift = result.getOctave() + indexOfTheTwelve / notes.size();

            result.shiftOctave(octaveShift);
        }
        else
        {
            if (indexOfTheTwelve < 0)
            {
                // Negative indexes wrap from the top and drop an octave; with 7 notes, index -1 is
                // note 6 one octave lower. Here an exact multiple such as -7 asks for index 7,
                // which recurses through the upper branch.
                result = getNote(notes.size() - Math.abs(indexOfTheTwelve) % notes.size());
                result = Note.copyOf(result);
                octaveShift = result.getOctave() + indexOfTheTwelve / notes.size() - 1;
                result.shiftOctave(octaveShift);
            }
            else
                return notes.get(indexOfTheTwelve);
        }
        return result;
    }

    public String getKey()
    {
        if (mode != null)
            return String.valueOf(getNote(0).getMidi()) + "_" + mode.getName();
        throw new CompleteTheoryException("Scale currently can only load and save Modes.");
    }

    public void setRoot(Note root)
    {
        Note newRoot = Note.copyOf(root);
        // The mode's spelling for this pitch class replaces the given name, so transposed notes
        // get mode-correct letters.
        if (mode != null)
            newRoot.setName(mode.getNoteNames().get(root.getPitchClass()));

        // Notes are rebuilt from scratch, one per interval, in interval order.
        notes.clear();
        for (Interval i : intervals)
            notes.add(i.transpose(newRoot));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Scale scale = (Scale) o;

        if (intervals != null ? !intervals.equals(scale.intervals) : scale.intervals != null) return false;
        if (notes != null ? !notes.equals(scale.notes) : scale.notes != null) return false;
        return mode != null ? mode.equals(scale.mode) : scale.mode == null;
    }

    public String getModeName()
    {
        if (mode != null)
            return mode.getName();
        return "";
    }

    public List<Note> getNotes()
    {
        return notes;
    }

    public KeyParser getMode()
    {
        return mode;
    }

    @Override
    public int hashCode()
    {
        int result = intervals != null ? intervals.hashCode() : 0;
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return getModeName() + "\t" + notes.toString();
    }
}
