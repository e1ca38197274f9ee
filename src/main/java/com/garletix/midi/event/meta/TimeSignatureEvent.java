package com.garletix.midi.event.meta;

import com.garletix.midi.event.MidiEvent;

/**
 * Time signature meta event at tick 0: FF 58 04 nn dd cc bb.
 */
public class TimeSignatureEvent extends MidiEvent {
	/**
	 * The defaults give 4/4 with 24 clocks per click and 8 thirty-second notes per quarter.
	 */
	private int numerator = 4;
	private int denominatorPower = 2;
	private int meter = 24;
	private int division = 8;

	/**
	 * @param meter    MIDI clocks per metronome click
	 * @param division 32nd notes per quarter note
	 */
	public void setTimeSignature(int numerator, int denominator, int meter, int division) {
		// The denominator must be a power of two for its stored power to read back as the same
		// value.
		this.numerator = numerator;
		// The file stores the denominator as a power of two; 4 gives 2, 8 gives 3.
		this.denominatorPower = Integer.numberOfTrailingZeros(denominator);
		this.meter = meter;
		this.division = division;
	}

	@Override
	public byte[] getBytes() {
		// Each field is cut to one byte.
		return new byte[] { (byte) 0xFF, 0x58, 0x04, (byte) numerator, (byte) denominatorPower, (byte) meter, (byte) division };
	}
}
