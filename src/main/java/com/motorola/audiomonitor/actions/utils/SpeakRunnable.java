/*
 * First worker-thread step of a SpeechPlayer request. It replaces the TTS engine with a new one
 * chosen by isNuanceLocale and waits for TtsInitListener to report initialization. It then
 * installs the utterance list and either starts speaking from index 0 or ends the request as
 * complete.
 */
package com.motorola.audiomonitor.actions.utils;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;

class SpeakRunnable implements Runnable {
    final SpeechPlayer speaker;
    final List utterances;

    SpeakRunnable(SpeechPlayer speaker, List toSpeak) {
        this.speaker = speaker;
        this.utterances = toSpeak;
    }

    @Override
    public void run() {
        // ttsLock is held for the whole step. wait releases it, which lets TtsInitListener.onInit
        // set initialized and notify.
        synchronized (speaker.ttsLock) {
            TextToSpeech ttsOld = speaker.tts;
            if (!SpeechPlayer.isNuanceLocale()) {
                if (EulaManager.enabled) {
                    Log.d(SpeechPlayer.logTag, "Using Google TTS");
                }
                speaker.tts = new TextToSpeech(speaker.appContext, speaker.initListener, "com.google.android.tts");
            } else {
                if (EulaManager.enabled) {
                    Log.d(SpeechPlayer.logTag, "Using Nuance TTS");
                }
                speaker.tts = new TextToSpeech(speaker.appContext, speaker.initListener, "com.motorola.tts");
            }
            speaker.tts.setOnUtteranceProgressListener(speaker.utteranceListener);
            if (EulaManager.enabled) {
                Log.d(SpeechPlayer.logTag, "Wait for TTS initialize");
            }
            try {
                // If onInit has not arrived after 4 seconds, the code continues anyway and the
                // initialized check below decides.
                speaker.ttsLock.wait(4000); // wait up to 4 seconds for onInit
            } catch (InterruptedException ignored) {
            }
            // The old engine is shut down only after its replacement exists and has had its init
            // wait.
            if (ttsOld != null) {
                ttsOld.shutdown();
            }
            speaker.utterances = utterances;
            speaker.utteranceCount = utterances.size();
            if (speaker.initialized) {
                if (EulaManager.enabled) {
                    Log.d(SpeechPlayer.logTag, "speak total:" + speaker.utteranceCount);
                }
                speaker.postSpeakFrom(0);
            } else {
                if (EulaManager.enabled) {
                    Log.d(SpeechPlayer.logTag, "initialization failure");
                }
                // Passing utteranceCount marks the request complete, so full progress is reported
                // and cleanup follows.
                speaker.handleProgress(speaker.utteranceCount);
            }
        }
    }
}
