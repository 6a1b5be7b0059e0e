/*
 * Receives engine callbacks on whatever thread the engine uses and reposts each one as a
 * DoneRunnable, ErrorRunnable or StartedRunnable on the SpeechPlayer's worker. This is done under
 * handlerLock, so a callback arriving after cleanup, when the handler is null, is dropped.
 * parseIndex turns an id back into the index those tasks use.
 */
package com.motorola.audiomonitor.actions.utils;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class UtteranceListener extends UtteranceProgressListener {
    final SpeechPlayer speaker;

    UtteranceListener(SpeechPlayer speaker) {
        this.speaker = speaker;
    }

    @Override
    public void onDone(String utteranceId) {
        synchronized (speaker.handlerLock) {
            if (speaker.workerHandler != null) {
                speaker.workerHandler.post(new DoneRunnable(this, utteranceId));
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        synchronized (speaker.handlerLock) {
            if (speaker.workerHandler != null) {
                speaker.workerHandler.post(new ErrorRunnable(this, utteranceId));
            }
        }
    }

    @Override
    public void onStart(String utteranceId) {
        synchronized (speaker.handlerLock) {
            if (speaker.workerHandler != null) {
                speaker.workerHandler.post(new StartedRunnable(this, utteranceId));
            }
        }
    }

    /**
     * Returns the number after the colon when the prefix equals the current engineMode, and -1
     * otherwise. NETWORK:2 gives 2 in NETWORK mode, but -1 once the mode is EMBEDDED or null.
     */
    final int parseIndex(String utteranceId, String methodName) {
        // utteranceId is "<engine mode>:<index>"; other engine modes are ignored
        int index = -1;
        try {
            String[] tokens = utteranceId.split(":");
            if (tokens.length == 2 && speaker.engineMode == TtsEngineType.valueOf(tokens[0])) {
                index = Integer.valueOf(tokens[1]);
            }
        } catch (NumberFormatException ex) {
            index = speaker.utteranceCount;
            speaker.fallbackUsed = true;
            Log.w(SpeechPlayer.logTag, "NumberFormatException :" + utteranceId + " " + ex);
        } catch (IllegalArgumentException ex) {
            index = speaker.utteranceCount;
            speaker.fallbackUsed = true;
            Log.w(SpeechPlayer.logTag, "IllegalArgumentException :" + utteranceId + " " + ex);
        }
        if (EulaManager.enabled) {
            Log.d(SpeechPlayer.logTag, methodName + " : " + ((index >= 0 && index < 100) ? index
                    : ((index >= 100) ? "silence" : "ignore(token diff)")));
        }
        return index;
    }
}
