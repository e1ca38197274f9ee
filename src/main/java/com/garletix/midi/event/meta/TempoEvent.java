package com.garletix.midi.event.meta;

import com.garletix.codec.ByteFormat;
import com.garletix.midi.event.MidiEvent;

/**
 * Tempo meta event at tick 0: FF 51 03 and the microseconds per quarter note in three bytes.
 */
public class TempoEvent extends MidiEvent {
	/**
	 * The default of 500000 stands for 120 bpm.
	 */
	private int mpqn = 500000;

	public void setBpm(float bpm) {
		// 120 bpm gives 500000 microseconds per quarter note.
		mpqn = Math.round(60000000 / bpm);
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = new byte[6];
		// FF 51 03, followed by three big-endian bytes of the tempo.
		bytes[0] = (byte) 0xFF;
		bytes[1] = 0x51;
		bytes[2] = 0x03;
		System.arraycopy(ByteFormat.intToBytes(mpqn, 3), 0, bytes, 3, 3);
		return bytes;
	}
}
