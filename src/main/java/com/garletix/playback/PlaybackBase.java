/*
 * Turns chord progressions into timed note events and leaves the output to subclasses through
 * abstract hooks. Live playback sends millisecond offsets to noteOn, schedules a timer after each
 * entry except the last, and schedules an end timer. Export calls prepare, schedules notes in
 * beats through scheduleNote, and then calls exportMidi. Each entry lasts its time signature's
 * beat length, converted to milliseconds at the progression tempo.
 */
package com.garletix.playback;

import java.util.List;

public abstract class PlaybackBase {
    private void playEntryNotes(ProgressionEntry entry, int tempo, int timeOffsetMs, boolean export) {
        if (entry.isEmpty()) {
            return;
        }

        // The offset is 1 when the chord's first note is above MIDI 72. For example, 74 gives 14 >
        // 12, so offset 1.
        int octaveOffset = entry.getPhrase().getNote(0).getMidi() - 60 > 12 ? 1 : 0;
        List<RhythmPattern.RhythmHit> hits = entry.getRhythm().getHits();
        for (int h = 0; h < hits.size(); ++h) {
            // This break relies on hits being listed in ascending time. In a 3-beat entry with
            // ABCD, the hits at 3.0 and 3.5 are dropped.
            if (hits.get(h).time >= ( entry.getTimeSignature().getBeatLength() ))
                break;
            for (int n = 0; n < hits.get(h).notes.size(); ++n) {
                int noteIndex = hits.get(h).notes.get(n);

                int note, octave;
                if (noteIndex == 0) { // root
                    note = entry.getPhrase().getNote(noteIndex).getMidi();
                    octave = 5 + octaveOffset;
                } else { // from scale
                    // Non-root indexes are shifted by chord type: Seventh keeps the index, Ninth
                    // adds 1, and any other type subtracts 1, then the result wraps by note count.
                    // For example, a triad turns index 3 into 2.
                    switch (entry.getPhrase().getChordType().getName()) {
                        case "Seventh": {
                            break;
                        }
                        case "Ninth": {
                            noteIndex++;
                            break;
                        }
                        default: // triad
                            noteIndex--;
                            break;
                    }
                    noteIndex %= entry.getPhrase().getNotes().size();
                    note = entry.getPhrase().getNote(noteIndex).getMidi();
                    octave = 4 + octaveOffset;
                }

                // For example, a root of 60 in octave 5 gives 60 - 60 + 36 = 36, while a note of
                // 64 in octave 4 gives 64 - 48 + 36 = 52.
                int noteVal = note - octave * 12;
                // Beats are converted to milliseconds: 1.5 beats at tempo 120 gives 1.5 × 0.5 ×
                // 1000 = 750.
                int noteValMs = (int) (1000 * hits.get(h).time * (60f / tempo));
                if (export) {
                    noteVal += 36;
                    // The millisecond offset is converted back to beats. For example, 2000 ms at
                    // tempo 120 is 4 beats, and the hit time is added to it. Every note lasts half
                    // a beat.
                    this.scheduleNote(noteVal, hits.get(h).time + timeOffsetMs * tempo / 60000f, 0.5f);
                } else {
                    noteVal += 36;
                    this.noteOn(noteVal, noteValMs + timeOffsetMs);
                }
            }
        }
    }

    private void playProgressionNotes(ChordProgression progression, int from, boolean export) {
        int currentTimeOffset = 0;
        for (int i = from; i < progression.size(); ++i) {
            playEntryNotes(progression.getEntry(i), progression.getTempo(), currentTimeOffset, export);
            float beatLength = progression.getEntry(i).getTimeSignature().getBeatLength();
            // For example, a 4-beat entry at tempo 120 advances the offset by 2000 ms.
            currentTimeOffset += (int) (1000 * beatLength * (60f / progression.getTempo()));
            if (i < progression.size() - 1 && !export) {
                // Timer i fires when entry i ends. The last entry gets the end timer instead.
                this.scheduleTimer(currentTimeOffset, i);
            }
        }

        if (!export) {
            this.scheduleEnd(currentTimeOffset);
        }
    }

	/**
	 * This plays live only: prepare is not called, so no tracks are involved.
	 */
	public final void playEntry(ProgressionEntry entry, int tempo) {
	    playEntryAt(entry, tempo, 0);
	}

	public final void playEntryAt(ProgressionEntry entry, int tempo, int timeOffsetMs) {
        playEntryNotes(entry, tempo, timeOffsetMs, false);
    }

	public final void playProgression(ChordProgression progression) {
		// prepare must run before the notes, because scheduleNote writes into the tracks it
		// creates.
		prepare(progression.getTempo());
        playProgressionNotes(progression, 0, true);
        exportMidi();
    }

    public final void playProgressionAt(ChordProgression progression, int from) {
         // Offsets are measured from the start of entry from, not from the start of the
         // progression.
         playProgressionNotes(progression, from, false);
    }


    protected abstract void prepare(int tempo);
	protected abstract void noteOn(int note, int whenMs);
	protected abstract void scheduleNote(int note, float when, float duration);
	protected abstract void scheduleTimer(int delay, int i);
	protected abstract void scheduleEnd(int delay);
    protected abstract void exportMidi();
}
