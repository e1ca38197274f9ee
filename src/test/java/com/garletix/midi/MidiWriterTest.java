/*
 * Writes a two-track format 1 file with MidiWriter and reads it back with javax.sound.midi. The
 * JDK's own parser then checks the header, meta events, note events and delta times. A second test
 * pins the VarInt and ByteFormat encodings beneath them.
 */
package com.garletix.midi;

import com.garletix.codec.ByteFormat;
import com.garletix.codec.VarInt;
import com.garletix.midi.event.meta.TempoEvent;
import com.garletix.midi.event.meta.TimeSignatureEvent;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MidiWriterTest {

    /** A format 1 file as export writes it, read back by the JDK's MIDI reader. */
    @Test
    public void fileReadsBackWithTempoMeterAndNotes() throws Exception {
        MidiTrack control = new MidiTrack();
        TimeSignatureEvent meter = new TimeSignatureEvent();
        // A denominator of 8 is stored as the power 3, so the meta data reads back as [3, 3, 24,
        // 8].
        meter.setTimeSignature(3, 8, 24, 8);
        control.insertEvent(meter);
        TempoEvent tempo = new TempoEvent();
        // 60000000 / 128 rounds to 468750 microseconds per quarter note, which reads back as
        // exactly 128 bpm.
        tempo.setBpm(128f);
        control.insertEvent(tempo);
        MidiTrack notes = new MidiTrack();
        // The later note is inserted first. getBytes sorts events by tick, so the read-back order
        // still starts with 60.
        notes.insertNote(0, 64, 100, 1440, 240);
        notes.insertNote(0, 60, 100, 0, 240);

        File file = File.createTempFile("export", ".mid");
        file.deleteOnExit();
        new MidiWriter(480, Arrays.asList(control, notes)).writeToFile(file);
        assertEquals(1, MidiSystem.getMidiFileFormat(file).getType());
        Sequence sequence = MidiSystem.getSequence(file);
        // PPQ is a float constant, hence the float overload with zero tolerance.
        assertEquals(Sequence.PPQ, sequence.getDivisionType(), 0f);
        assertEquals(480, sequence.getResolution());
        Track[] tracks = sequence.getTracks();
        assertEquals(2, tracks.length);

        List<String> meta = new ArrayList<>();
        for (int i = 0; i < tracks[0].size(); i++) {
            MidiEvent e = tracks[0].get(i);
            if (e.getMessage() instanceof MetaMessage) {
                MetaMessage m = (MetaMessage) e.getMessage();
                byte[] d = m.getData();
                if (m.getType() == 0x51) {
                    // The three data bytes form a big-endian count of microseconds per quarter
                    // note.
                    int mpqn = ((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF);
                    meta.add("tempo " + Math.round(60000000.0 / mpqn) + "@" + e.getTick());
                } else {
                    meta.add(Integer.toHexString(m.getType()) + " " + Arrays.toString(d) + "@" + e.getTick());
                }
            }
        }
        // Both meta events keep their insertion order at tick 0. The end-of-track event 2f, which
        // MidiTrack appends, comes last with no data.
        assertEquals("[58 [3, 3, 24, 8]@0, tempo 128@0, 2f []@0]", meta.toString());

        List<String> played = new ArrayList<>();
        for (int i = 0; i < tracks[1].size(); i++) {
            MidiEvent e = tracks[1].get(i);
            if (e.getMessage() instanceof ShortMessage) {
                ShortMessage m = (ShortMessage) e.getMessage();
                // Note-offs are written with command 0x80, so any message that is not NOTE_ON is
                // labelled off.
                played.add((m.getCommand() == ShortMessage.NOTE_ON ? "on " : "off ") + m.getData1() + "@" + e.getTick());
            }
        }
        // Each off tick is its on tick plus the 240-tick duration.
        assertEquals("[on 60@0, off 60@240, on 64@1440, off 64@1680]", played.toString());
    }

    /** The codecs under the file: variable-length deltas and fixed-width big-endian fields. */
    @Test
    public void varIntAndByteFormat() {
        assertArrayEquals(new byte[] {0}, new VarInt(0).getBytes());
        assertArrayEquals(new byte[] {0x7F}, new VarInt(127).getBytes());
        // 128 needs two seven-bit groups, 1 and 0, with the high bit set on the first byte only.
        assertArrayEquals(new byte[] {(byte) 0x81, 0x00}, new VarInt(128).getBytes());
        // 200 is 1 × 128 + 72, which gives 0x81 followed by 0x48.
        assertArrayEquals(new byte[] {(byte) 0x81, 0x48}, new VarInt(200).getBytes());
        assertArrayEquals(new byte[] {0, 0, 0, 6}, ByteFormat.intToBytes(6, 4));
        assertArrayEquals(new byte[] {0x01, (byte) 0xE0}, ByteFormat.intToBytes(480, 2));
        // 500000 is 0x07A120, written most significant byte first across three bytes.
        assertArrayEquals(new byte[] {0x07, (byte) 0xA1, 0x20}, ByteFormat.intToBytes(500000, 3));
    }
}
