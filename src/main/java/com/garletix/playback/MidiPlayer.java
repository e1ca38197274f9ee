/*
 * A single shared player that either plays progressions live through the audio engine or records
 * them into MIDI tracks and offers the written file to other apps. Live playback schedules
 * note-ons and timers on the engine, and the engine's timer callback turns them into listener
 * position and end events. Export needs prepare to create fresh tracks before notes are scheduled
 * into them. exportMidi then writes and shares the file.
 */
package com.garletix.playback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.melvirio.fluidoboe.FluidOboe;
import com.melvirio.fluidoboe.FluidOboeListener;
import com.privedor.easychord.R;
import com.garletix.midi.MidiTrack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MidiPlayer extends PlaybackBase {
	public interface PlaybackListener {
		public void onPosition(int t);
		public void onEnd();
	}

	private static MidiPlayer instance = null;
	/**
	 * This field is read from the engine's timer callback rather than from the caller of
	 * playWithListener.
	 */
	private volatile PlaybackListener listener;
	private Context context;
	MidiTrack noteTrack, controlTrack;
	boolean exported = false;

	private MidiPlayer() {
		FluidOboe.getInstance().setListener(new FluidOboeListener() {
			@Override
			public void onAudioWrittenCallback(short[] buffer, int frames) {

			}

			@Override
			public void onTimerCallback(int timerId) {
				// Timer ids carry meaning: 0 marks the end, and ids from 100 upward carry an entry
				// index plus 100. For example, id 103 reports position 3. Ids from 1 to 99 are
				// ignored.
				if (listener != null && timerId >= 100) {
					listener.onPosition(timerId - 100);
				} else if (listener != null && timerId == 0) {
					listener.onEnd();
				}
			}
		});
	}

	public static MidiPlayer getInstance() {
		// The instance is created lazily; the lock and the second null check stop two threads from
		// both constructing one.
		if (instance == null) {
			synchronized (MidiPlayer.class) {
				if (instance == null) {
					instance = new MidiPlayer();
				}
			}
		}

		return instance;
	}

	@Override
	protected void scheduleEnd(int t) {
		FluidOboe.getInstance().scheduleTimerCallback(t, 0);
	}

	@Override
	protected void scheduleNote(int note, float t, float l) {
		// t and l are in beats, scaled by 480 ticks per beat to match the MidiWriter resolution.
		// For example, t 1.5 becomes tick 720 and l 0.5 becomes 240 ticks, on channel 0 at
		// velocity 100.
		noteTrack.insertNote(0, note, 100, (long) (t * 480), (long) (l * 480));
	}

	@Override
	protected void scheduleTimer(int t, int i) {
		// The index is offset by 100 so that entry 0 cannot be confused with the end id 0.
		FluidOboe.getInstance().scheduleTimerCallback(t, i + 100);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void playWithListener(ChordProgression progression, int startFrom, PlaybackListener listener) {
		// The listener is set before scheduling starts, so even the first callbacks reach it.
		this.listener = listener;
		this.playProgressionAt(progression, startFrom);
	}

	public synchronized void stop() {
		// Pending engine events are cleared first, so nothing is triggered after channel 0 is
		// silenced.
		FluidOboe.getInstance().removeAllEvents();
		FluidOboe.getInstance().allNotesOff(0);
	}

	@Override
	protected void prepare(int tempo) {
		// Both tracks are replaced, so each export starts empty. The meter is fixed at 4/4 and
		// only the tempo follows the progression.
		exported = false;
		controlTrack = new MidiTrack();
		noteTrack = new MidiTrack();

		com.garletix.midi.event.meta.TimeSignatureEvent timeSignatureEvent = new com.garletix.midi.event.meta.TimeSignatureEvent();
		timeSignatureEvent.setTimeSignature(4, 4, 24, 8);
		com.garletix.midi.event.meta.TempoEvent tempoEvent = new com.garletix.midi.event.meta.TempoEvent();
		tempoEvent.setBpm(tempo);
		controlTrack.insertEvent(timeSignatureEvent);
		controlTrack.insertEvent(tempoEvent);
	}

	@Override
	protected void noteOn(int note, int t) {
		// t is the millisecond offset computed by PlaybackBase; notes go to channel 0 at velocity
		// 80.
		FluidOboe.getInstance().scheduleNoteOn(0, note, 80, t);
	}

	@Override
	protected void exportMidi() {
		List<com.garletix.midi.MidiTrack> tracks = new ArrayList<>();
		tracks.add(controlTrack);
		tracks.add(noteTrack);

		com.garletix.midi.MidiWriter writer = new com.garletix.midi.MidiWriter(480, tracks);

		File file = new File(Environment.getExternalStorageDirectory(), "export.mid");

		try {
			writer.writeToFile(file);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("audio/midi");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// getUriForFile throws IllegalArgumentException unless a provider with this authority
			// is configured for the file's location.
			Uri myUri = FileProvider.getUriForFile(context, "com.example.easychord.provider", file);
			intent.putExtra(Intent.EXTRA_STREAM, myUri);

			Intent chooserIntent = Intent.createChooser(intent, context.getResources().getString(R.string.midi_send_to));
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(chooserIntent);
			exported = true;
		} catch (IOException e) {
			// If the write fails, nothing is shared and exported stays false.
			exported = false;
			Log.e("EasyChord", "Can't write to file");
		}
	}
}
