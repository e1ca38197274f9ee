/*
 * One slot of a progression. It is either empty, holding only a time signature, or it holds a
 * chord built in a scale with a rhythm, a time signature and an optional origin scale that marks a
 * borrowed chord. An entry is empty exactly when its chord is null, so methods that read the chord
 * or rhythm need a non-empty entry. Instances come only from the static factories, and key changes
 * arrive from the owning progression through applyKey.
 */
package com.garletix.playback;

import com.garletix.ChordType;
import com.garletix.InScaleChord;
import com.garletix.Scale;

public class ProgressionEntry {
	private InScaleChord phrase;
	private RhythmPattern rhythm;
	private TimeSignature timeSignature;
	private Scale origin; // Entry-optional
	/**
	 * This back-reference is read by toString to name the key of a non-borrowed chord.
	 */
	private ChordProgression progression;

	private ProgressionEntry(ChordProgression progression) {
		this.progression = progression;
	}

	public static ProgressionEntry createEmpty(ChordProgression progression,
			TimeSignature timeSignature) {
		ProgressionEntry e = new ProgressionEntry(progression);
		e.timeSignature = timeSignature;

		return e;
	}

	public static ProgressionEntry create(ChordProgression progression, Scale key, int degree, ChordType chordType,
			RhythmPattern rhythm, TimeSignature timeSignature) {
		ProgressionEntry e = new ProgressionEntry(progression);
		e.phrase = InScaleChord.createInScale(key, chordType, degree);
		e.rhythm = rhythm;
		e.timeSignature = timeSignature;

		return e;
	}

	public static ProgressionEntry createFromStrings(ChordProgression progression,
													 Scale key, int degree, String chordType, String rhythm, String timeSignature) {
		// Unknown rhythm or meter names yield null from the lookups, and create stores that null
		// unchanged.
		return create(progression, key, degree, ChordType.fromName(chordType),
				RhythmPattern.byName(rhythm), TimeSignature.fromString(timeSignature));
	}

	public static ProgressionEntry createEmptyFromMeter(ChordProgression progression, String timeSignature) {
		// The chord is never set, so isEmpty returns true for the result.
		return createEmpty(progression, TimeSignature.fromString(timeSignature));
	}

	public void setChordType(ChordType chordType) {
		// The chord is rebuilt in the same scale with the same root; the entry must not be empty.
		phrase = InScaleChord.createInScale(
				phrase.getScale(), chordType, phrase.getRoot());
	}

	public void setTimeSignature(String timeSignature) {
		this.timeSignature = TimeSignature.fromString(timeSignature);
	}

	void applyKey(Scale key) {
		if (isEmpty()) {
			return;
		}
		if (origin == null) {
			// A non-borrowed chord is rebuilt in the new key with the same root value.
			phrase = InScaleChord.createInScale(key, phrase.getChordType(), phrase.getRoot());
		} else {
			// If the new key has the chord's own mode, the chord is no longer borrowed and origin
			// is cleared.
			if (key.getMode().getName().equals(phrase.getScale().getMode().getName())) {
				phrase = InScaleChord.createInScale(key, phrase.getChordType(), phrase.getRoot());
				origin = null;
				return;
			}
			// A chord that stays borrowed keeps its own mode but moves to the new tonic. setRoot
			// changes the current scale object in place before the chord is rebuilt on it.
			origin = key;
			Scale scale = phrase.getScale();
			scale.setRoot(key.getNote(0));
			phrase = InScaleChord.createInScale(scale, phrase.getChordType(), phrase.getRoot());
		}
	}

	public boolean isEmpty() {
		return phrase == null;
	}

	public InScaleChord getPhrase() {
		return phrase;
	}

	public void setOrigin(Scale origin) {
		this.origin = origin;
	}

	public void setRhythm(String rhythm) {
		this.rhythm = RhythmPattern.byName(rhythm);
	}

	public RhythmPattern getRhythm() {
		return rhythm;
	}

	public TimeSignature getTimeSignature() {
		return timeSignature;
	}

	public Scale getOrigin() {
		return origin;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProgressionEntry that = (ProgressionEntry) o;

		if (phrase != null ? !phrase.equals(that.phrase) : that.phrase != null) return false;
		if (rhythm != null ? !rhythm.equals(that.rhythm) : that.rhythm != null) return false;
		if (timeSignature != null ? !timeSignature.equals(that.timeSignature) : that.timeSignature != null)
			return false;
		// progression is not compared, nor hashed: the progression's own hashCode hashes its entries.
		return !(origin != null ? !origin.equals(that.origin) : that.origin != null);

	}

    public String getPhraseName() {
		return phrase.getModeName();
	}

	public String getNotation() {
		return phrase.formatSymbol(origin);
	}

    public String getMeterString() {
	    // The text always gets "/4" appended. For example, THREE gives "3/4".
	    return timeSignature.getText() + "/4";
    }

    public String getRhythmName() {
	    return rhythm.getName();
    }

	@Override
	public int hashCode() {
		// The same four fields as equals are hashed, so equal entries hash alike.
		int result = phrase != null ? phrase.hashCode() : 0;
		result = 31 * result + (rhythm != null ? rhythm.hashCode() : 0);
		result = 31 * result + (timeSignature != null ? timeSignature.hashCode() : 0);
		result = 31 * result + (origin != null ? origin.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
    	if (isEmpty()) {
		    // An empty entry prints only its meter, for example "Empty 4".
		    return "Empty " + timeSignature.getText();
	    }

		String result = phrase.toString()
				+ " " + rhythm.getName()
				+ " " + timeSignature.getText()
				+ " " + getNotation();
		if (origin != null) {
			result += " origin from " + origin.getMode().getName();
		} else {
			// A non-borrowed chord names the owning progression's key mode, so this line needs
			// progression to be set.
			result += " from " + progression.getKey().getMode().getName();
		}

		return result;
	}
}
