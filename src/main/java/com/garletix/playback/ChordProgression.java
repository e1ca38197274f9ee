/*
 * Holds a key, a tempo and an ordered list of chord entries, and converts them to and from one
 * underscore- and star-delimited string. parse builds the progression from the header section and
 * then appends one entry for each later section. serialize writes the same header followed by one
 * section per entry. setKey pushes the new key into every entry. Mutators that take an index check
 * it and throw CompleteTheoryException.
 */
package com.garletix.playback;

import com.garletix.CompleteTheoryException;
import com.garletix.KeyParser;
import com.garletix.Note;
import com.garletix.Scale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChordProgression {
	private Scale key;
	private List<ProgressionEntry> entries;
	private int tempo;

	public ChordProgression(Scale key, int tempo) {
		this.key = key;
		this.tempo = tempo;
		this.entries = new ArrayList<>();
	}

	/**
	 * Format: "root_tempo_mode" first, then "*"-separated entries of "degree_type_meter_rhythm",
	 * an optional fifth part naming the origin mode, or "Empty_meter".
	 */
	public static ChordProgression parse(String serial) {
		// pr stays null until the three-part header is read, so the header must be the first
		// section, and every entry is added to the progression it creates.
		ChordProgression pr = null;
		String[] sections = serial.split("\\*");
		for (String section : sections) {
			// The count of underscore-separated parts selects the kind of section: 2 means an
			// empty entry, 3 the header, and 4 or 5 a chord entry.
			String[] parts = section.split("_");
			switch (parts.length) {
				case 2:
					pr.addEntry(ProgressionEntry.createEmptyFromMeter(pr, parts[1]));
					break;
				case 3: {
					int root = Integer.parseInt(parts[0]);
					int tempo = Integer.parseInt(parts[1]);
					String mode = parts[2];
					Scale scale = Scale.fromMode(KeyParser.parse(mode));
					// The header root is a MIDI note number, for example 60, and it is applied to
					// a scale built from the named mode.
					scale.setRoot(Note.fromMidi(root));
					pr = new ChordProgression(scale, tempo);
					break;
				}
				case 4:
				case 5: {
					int degree = Integer.parseInt(parts[0]);
					String chordType = parts[1];
					String timeSignature = parts[2];
					String rhythm = parts[3];
					if (parts.length == 4) {
						pr.addEntry(ProgressionEntry.createFromStrings(pr, pr.getKey(), degree, chordType, rhythm,
								timeSignature));
					} else if (parts.length == 5) {
						// A fifth part names the mode the chord is borrowed from. That mode is
						// rooted on the key's first note, the chord is built in it, and the
						// progression key becomes the entry's origin.
						String originScaleName = parts[4];
						Scale originScale = Scale.fromMode(KeyParser.parse(originScaleName));
						originScale.setRoot(pr.getKey().getNote(0));
						pr.addEntry(ProgressionEntry.createFromStrings(pr, originScale, degree, chordType, rhythm, timeSignature));
						// The entry added just above is the last one, so size() - 1 addresses it.
						pr.getEntry(pr.size() - 1).setOrigin(pr.getKey());
					}

					break;
				}
				default:
					throw new CompleteTheoryException("Wrong part was found when Loading Chord Progression");
			}
		}

		return pr;
	}

	/**
	 * The valid range is 0 to size() - 1. An empty progression therefore rejects every index.
	 */
	private void checkIndex(int index) {
		if (index < 0) {
			throw new CompleteTheoryException("Position < 0: " + String.valueOf(index));
		} else if (index >= entries.size()) {
			throw new CompleteTheoryException("Position >= size: " + String.valueOf(index));
		}
	}

	public int size() {
		return entries.size();
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public void swapEntries(int i0, int i1) {
		checkIndex(i0);
		checkIndex(i1);
		Collections.swap(entries, i0, i1);
	}

	public void setEntry(int i, ProgressionEntry entry) {
		checkIndex(i);
		entries.set(i, entry);
	}

	public void addEntry(ProgressionEntry entry) {
		entries.add(entry);
	}

	/**
	 * Each entry rebuilds its chord from the new key; empty entries are left unchanged.
	 */
	public void setKey(Scale key) {
		this.key = key;
		for (int i = 0; i < entries.size(); ++i) {
			entries.get(i).applyKey(key);
		}
	}

	public Scale getKey() {
		return key;
	}

	public void removeEntry(int i) {
		checkIndex(i);
		entries.remove(i);
	}

	public int getTempo() {
		return tempo;
	}

	/**
	 * Unlike the mutators, this method does not call checkIndex, so a bad index raises the list's
	 * own IndexOutOfBoundsException.
	 */
	public ProgressionEntry getEntry(int i) {
		return entries.get(i);
	}

	/**
	 * The header is the root MIDI number, the tempo and the mode name. For example, root 60, tempo
	 * 120 and a mode named X give "60_120_X".
	 */
	public String serialize() {
		StringBuilder serialized = new StringBuilder();
		serialized.append(String.valueOf(key.getNote(0).getMidi()));
		serialized.append("_");
		serialized.append(String.valueOf(getTempo()));
		serialized.append("_");
		serialized.append(key.getMode().getName());
		for (int i = 0; i < entries.size(); ++i) {
			serialized.append("*");
			if (entries.get(i).isEmpty()) {
				serialized.append("Empty_");
				serialized.append(entries.get(i).getTimeSignature().getText());
			} else {
				serialized.append(entries.get(i).getPhrase().getKey());
				serialized.append("_");
				serialized.append(entries.get(i).getTimeSignature().getText());
				serialized.append("_");
				serialized.append(entries.get(i).getRhythm().getName());

				// A borrowed chord adds its own scale's mode as the fifth part, which parse reads
				// back into a rooted scale and an origin.
				if (entries.get(i).getOrigin() != null) {
					serialized.append("_");
					serialized.append(entries.get(i).getPhrase().getScale().getMode().getName());
				}
			}
		}

		return serialized.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChordProgression that = (ChordProgression) o;

		// Entries are compared in order, so two progressions with the same chords in a different
		// order are not equal.
		if (tempo != that.tempo) return false;
		if (entries != null ? !entries.equals(that.entries) : that.entries != null) return false;
		return !(key != null ? !key.equals(that.key) : that.key != null);

	}

	@Override
	public int hashCode() {
		int result = entries != null ? entries.hashCode() : 0;
		result = 31 * result + (key != null ? key.hashCode() : 0);
		result = 31 * result + tempo;
		return result;
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
