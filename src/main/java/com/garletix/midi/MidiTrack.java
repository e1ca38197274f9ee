package com.garletix.midi;

import com.garletix.codec.ByteFormat;
import com.garletix.codec.VarInt;
import com.garletix.midi.event.ChannelEvent;
import com.garletix.midi.event.MidiEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events of one MTrk chunk.
 */
public class MidiTrack {
	/**
	 * Kept in insertion order. They are ordered by tick only when getBytes writes them.
	 */
	private final List<MidiEvent> events = new ArrayList<>();

	public void insertEvent(MidiEvent event) {
		events.add(event);
	}

	/**
	 * Adds a note-on at tick and its note-off at tick + durationTicks.
	 */
	public void insertNote(int channel, int pitch, int velocity, long tick, long durationTicks) {
		events.add(new ChannelEvent(tick, ChannelEvent.NOTE_ON, channel, pitch, velocity));
		// The note-off is a NOTE_OFF message with velocity 0.
		events.add(new ChannelEvent(tick + durationTicks, ChannelEvent.NOTE_OFF, channel, pitch, 0));
	}

	/**
	 * @return The whole chunk: "MTrk", its length, the events by tick with their delta times, and
	 *         the end of track event
	 */
	byte[] getBytes() {
		// The sort is stable, so events on the same tick keep their insertion order.
		List<MidiEvent> sorted = new ArrayList<>(events);
		Collections.sort(sorted, new Comparator<MidiEvent>() {
			@Override
			public int compare(MidiEvent a, MidiEvent b) {
				// Ticks are the only key. Events on the same tick are never reordered by type.
				return Long.compare(a.getTick(), b.getTick());
			}
		});

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		long lastTick = 0;
		for (MidiEvent event : sorted) {
			// The delta is measured from the previous event, and the first one from tick 0. Events
			// at 0, 240 and 1440 give deltas 0, 240 and 1200.
			byte[] delta = new VarInt((int) (event.getTick() - lastTick)).getBytes();
			data.write(delta, 0, delta.length);
			byte[] bytes = event.getBytes();
			data.write(bytes, 0, bytes.length);
			lastTick = event.getTick();
		}
		// End of track with delta 0, so it falls on the last event's tick.
		data.write(new byte[] { 0x00, (byte) 0xFF, 0x2F, 0x00 }, 0, 4);

		ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		chunk.write(new byte[] { 'M', 'T', 'r', 'k' }, 0, 4);
		// The length counts only the event bytes, not the eight bytes of "MTrk" and the length
		// itself.
		chunk.write(ByteFormat.intToBytes(data.size(), 4), 0, 4);
		chunk.write(data.toByteArray(), 0, data.size());
		return chunk.toByteArray();
	}
}
