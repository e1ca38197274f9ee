/*
 * Receives written audio buffers with their frame count, and timer ids.
 */
package com.melvirio.fluidoboe;

public interface FluidOboeListener {
        public void onAudioWrittenCallback(short[] buffer, int frames);
        public void onTimerCallback(int timer_id);
}
