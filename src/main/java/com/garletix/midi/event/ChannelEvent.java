package com.garletix.midi.event;

/**
 * A channel message of two data bytes, such as note-on (0x90) or note-off (0x80).
 */
public class ChannelEvent extends MidiEvent {
	public static final int NOTE_OFF = 0x80;
	public static final int NOTE_ON = 0x90;

	private final int type;
	private final int channel;
	private final int data1;
	private final int data2;

	public ChannelEvent(long tick, int type, int channel, int data1, int data2) {
		this.tick = tick;
		this.type = type;
		this.channel = channel;
		this.data1 = data1;
		this.data2 = data2;
	}

	@Override
	public byte[] getBytes() {
		// The channel is ORed into the low nibble of the status byte, so it must be 0 to 15. Both
		// data bytes must be 0 to 127.
		return new byte[] { (byte) (type | channel), (byte) data1, (byte) data2 };
	}
}
