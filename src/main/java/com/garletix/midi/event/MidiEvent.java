package com.garletix.midi.event;

/**
 * A track event: its tick and the bytes that follow its delta time in the track chunk.
 */
public abstract class MidiEvent {
	/**
	 * An absolute tick, not a delta. MidiTrack derives the deltas when it writes.
	 */
	protected long tick;

	public long getTick() {
		return tick;
	}

	public abstract byte[] getBytes();
}
