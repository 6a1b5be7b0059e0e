/*
 * Runs when no progress arrives in time. On network synthesis it stops the engine and speaks the
 * whole list again from index 0 on embedded synthesis. On embedded synthesis it ends the request.
 */
package com.motorola.audiomonitor.actions.utils;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class TtsTimeoutRunnable implements Runnable {
    final SpeechPlayer speaker;

    TtsTimeoutRunnable(SpeechPlayer speaker) { this.speaker = speaker; }

    @Override
    public void run() {
        // Does nothing once the engine has been released.
        if (speaker.tts != null) {
            speaker.tts.stop();
            if (!speaker.embeddedReady) {
                if (EulaManager.enabled) {
                    Log.d(SpeechPlayer.logTag, "TTS Timeout on network and switch to Local TTS");
                }
                speaker.enableEmbedded();
                speaker.postSpeakFrom(0);
            } else {
                if (EulaManager.enabled) {
                    Log.d(SpeechPlayer.logTag, "TTS Timeout on local and clean up");
                }
                speaker.handleProgress(speaker.utteranceCount);
            }
        }
    }
}
