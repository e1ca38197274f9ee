package com.garletix.midi;

import com.garletix.codec.ByteFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes tracks as a standard MIDI file of format 1.
 */
public class MidiWriter {
	private final int resolution;
	private final List<MidiTrack> tracks;

	/**
	 * @param resolution Ticks per quarter note
	 */
	public MidiWriter(int resolution, List<MidiTrack> tracks) {
		this.resolution = resolution;
		this.tracks = tracks;
	}

	/**
	 * Writes the header, then each track chunk in list order. The stream is closed even when a
	 * write throws.
	 */
	public void writeToFile(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// MThd, length 6, format 1, track count, ticks per quarter note
			out.write(new byte[] { 'M', 'T', 'h', 'd' });
			out.write(ByteFormat.intToBytes(6, 4));
			out.write(ByteFormat.intToBytes(1, 2));
			// The track count is two bytes wide.
			out.write(ByteFormat.intToBytes(tracks.size(), 2));
			// The top bit of this field must stay clear to mean ticks per quarter note, so
			// resolution must stay below 32768.
			out.write(ByteFormat.intToBytes(resolution, 2));
			for (MidiTrack track : tracks) {
				out.write(track.getBytes());
			}
		} finally {
			out.close();
		}
	}
}
