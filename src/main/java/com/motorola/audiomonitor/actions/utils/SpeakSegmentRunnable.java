/*
 * Queues the utterances from startIndex onward on the current engine, with 500 ms of silence
 * before each one after the first, and then arms the no-progress timeout. It chooses network or
 * embedded synthesis and records the choice in engineMode. Every utterance id is prefixed with
 * that mode, so UtteranceListener.parseIndex can ignore callbacks from an earlier mode. Any
 * failure ends the request through handleProgress(utteranceCount).
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.motorola.audiomonitor.utils.AovUtils;

import java.util.HashMap;

class SpeakSegmentRunnable implements Runnable {
    final SpeechPlayer speaker;
    final int startIndex;

    SpeakSegmentRunnable(SpeechPlayer speaker, int startIndex) {
        this.speaker = speaker;
        this.startIndex = startIndex;
    }

    @Override
    public void run() {
        // Starts at -1, the value of TextToSpeech.ERROR. A null engine, or a startIndex at or past
        // the list size, therefore falls to the failure path.
        int ret = -1;
        HashMap<String, String> paramsMap = new HashMap<>();
        // use embedded TTS when forced, after a failure, or without network
        if (speaker.embeddedReady || speaker.fallbackUsed || !speaker.isNetworkAvailable()) {
            speaker.engineMode = TtsEngineType.EMBEDDED;
            paramsMap.put("networkTts", "false");
            paramsMap.put("embeddedTts", "true");
        } else {
            speaker.engineMode = TtsEngineType.NETWORK;
            paramsMap.put("networkTts", "true");
            paramsMap.put("embeddedTts", "false");
        }
        int streamType = AovUtils.getTtsStreamType();
        AudioManager am = (AudioManager) speaker.appContext.getSystemService(Context.AUDIO_SERVICE);
        // While Bluetooth SCO is on, output goes to the voice-call stream instead of the usual TTS
        // stream.
        if (am.isBluetoothScoOn()) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        }
        paramsMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.toString(streamType));
        if (speaker.tts != null) {
            String prefix = speaker.engineMode.toString() + ":";
            for (int i = startIndex; i < speaker.utterances.size(); i++) {
                String prompt = (String) speaker.utterances.get(i);
                // add a short pause between sentences
                if (i != startIndex) {
                    // Silence ids are offset by 100. For three texts from index 0 in network mode,
                    // the ids are NETWORK:1, NETWORK:102, NETWORK:2, NETWORK:103, NETWORK:3.
                    paramsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                            prefix + Integer.toString(i + 1 + 100));
                    ret = speaker.tts.playSilence(500, TextToSpeech.QUEUE_ADD, paramsMap);
                    if (ret == TextToSpeech.ERROR) {
                        break;
                    }
                }
                // The map is reused, so each put replaces the id used by the previous request.
                paramsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        prefix + Integer.toString(i + 1));
                ret = speaker.tts.speak(prompt, TextToSpeech.QUEUE_ADD, paramsMap);
                if (ret == TextToSpeech.ERROR) {
                    break;
                }
            }
        }
        if (ret == TextToSpeech.SUCCESS) {
            synchronized (speaker.handlerLock) {
                if (speaker.workerHandler != null) {
                    speaker.workerHandler.removeCallbacks(speaker.timeoutTask);
                    // Fires if nothing starts in time. StartedRunnable cancels it, and
                    // handleProgress re-arms it after each finished utterance.
                    long delay = 2000;
                    if (speaker.extendedTimeout) {
                        delay = 6000;
                    }
                    speaker.workerHandler.postDelayed(speaker.timeoutTask, delay);
                }
            }
        }
        if (ret != TextToSpeech.SUCCESS) {
            speaker.handleProgress(speaker.utteranceCount);
        }
    }
}
