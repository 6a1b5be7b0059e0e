/*
 * Returns a SpeechPlayer to idle on its worker thread. It clears per-request flags and wakes a
 * caller blocked on speakLock. Under ttsLock it stops the engine and resets the utterance state,
 * then under handlerLock it drops pending worker tasks and quits the worker thread, which lets the
 * next speakAll start a new one.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class CleanUpRunnable implements Runnable {
    final SpeechPlayer speaker;

    CleanUpRunnable(SpeechPlayer speaker) { this.speaker = speaker; }

    @Override
    public void run() {
        speaker.embeddedReady = false;
        speaker.extendedTimeout = false;
        speaker.progressCallback = null;
        speaker.engineMode = null;
        synchronized (speaker.speakLock) {
            speaker.speaking = false;
            speaker.speakLock.notify();
        }
        synchronized (speaker.ttsLock) {
            if (speaker.tts != null) {
                // The engine is shut down and dropped only when both static checks hold. Otherwise
                // it stays in tts, and the next SpeakRunnable shuts it down as the old engine
                // after creating a replacement.
                speaker.tts.stop();
                if (SpeechPlayer.isNuanceLocale() && SpeechPlayer.isNuanceInstalled()) {
                    speaker.tts.shutdown();
                    speaker.tts = null;
                }
            }
            speaker.initialized = false;
            speaker.utteranceCount = 0;
            speaker.utterances = null;
            speaker.ttsLock.notify();
        }
        synchronized (speaker.handlerLock) {
            if (speaker.workerThread != null) {
                // Removing every pending callback also drops a queued timeoutTask. Once
                // workerHandler is null, UtteranceListener stops forwarding engine callbacks.
                speaker.workerHandler.removeCallbacksAndMessages(null);
                speaker.workerThread.quit();
                speaker.workerThread = null;
                speaker.workerHandler = null;
            }
        }
        if (EulaManager.enabled) {
            Log.d(SpeechPlayer.logTag, "clean up");
        }
    }
}
