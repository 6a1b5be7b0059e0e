/*
 * Receives the engine's init result, runs configureEngine on success, and wakes the SpeakRunnable
 * waiting on ttsLock.
 */
package com.motorola.audiomonitor.actions.utils;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final SpeechPlayer speaker;

    TtsInitListener(SpeechPlayer speaker) {
        this.speaker = speaker;
    }

    @Override
    public void onInit(int status) {
        synchronized (speaker.ttsLock) {
            // When tts is null, initialized keeps its value, but the waiter is still notified.
            if (speaker.tts != null) {
                speaker.initialized = status == TextToSpeech.SUCCESS;
                if (speaker.initialized) {
                    speaker.initialized = speaker.configureEngine();
                }
            }
            speaker.ttsLock.notify();
        }
    }
}
