/*
 * Wraps a native audio engine, loaded as a library when the class initialises, behind a lazily
 * created shared instance. start reads the device's output sample rate and frames per buffer from
 * AudioManager. It hands both to native code before starting the engine with the chosen driver and
 * latency. Note scheduling, timers and the listener are then driven through the native methods.
 */
package com.melvirio.fluidoboe;

import android.content.Context;
import android.media.AudioManager;

public class FluidOboe {
    static {
        System.loadLibrary("fluidoboe");
    }

    private static FluidOboe instance;

    public static synchronized FluidOboe getInstance() {
        if (instance == null) {
            instance = new FluidOboe();
        }
        return instance;
    }

    public void start(Context context, String audioDriver, double latencyMs) {
        AudioManager myAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int defaultSampleRate = 44100;
        String sampleRateStr = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        if (sampleRateStr != null) {
            // Integer.parseInt throws NumberFormatException if the property is not a plain
            // integer. A value of "48000" replaces the 44100 default.
            defaultSampleRate = Integer.parseInt(sampleRateStr);
        }
        int defaultFramesPerBurst = 256;
        String framesPerBurstStr = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (framesPerBurstStr != null) defaultFramesPerBurst = Integer.parseInt(framesPerBurstStr);
        // Both defaults are passed before startAudioEngine, so native code has them when the
        // engine starts.
        setDefaultSampleRate(defaultSampleRate);
        setDefaultFramesPerBurst(defaultFramesPerBurst);
        startAudioEngine(defaultSampleRate, audioDriver, latencyMs);
    }

    private native void setDefaultFramesPerBurst(int framesPerBurst);
    private native void setDefaultSampleRate(int sampleRate);
    private native void startAudioEngine(int default_sample_rate, String audio_driver, double desired_latency_ms);
    public native void setListener(FluidOboeListener listener);
    public native void removeAllEvents();
    public native void scheduleNoteOn(int ch, int note, int velo, int frame_offset);
    public native void allNotesOff(int channel);
    public native void scheduleTimerCallback(int ms, int callback_id);
}
