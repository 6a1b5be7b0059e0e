package com.ixnotec.dragon.toolkit.cloudservices.vocalizer;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.data.Data;

/**
 * Stand-in for the cloud text-to-speech client. It speaks the spec's text as one tone per letter
 * (pitch from the letter, 40 ms each) with 80 ms of silence between words, in the spec's audio
 * type (Speex through the toolkit's own encoder pipe), then reports success; a spec without text
 * is an error. Callbacks come on the thread that made it.
 */
public class CloudVocalizer {

    public interface Listener {
        void onSuccess();

        void onError(TransactionError error);
    }

    private final Handler handler = new Handler();
    private boolean canceled;

    public CloudVocalizer(CloudServices services) {
    }

    public AudioSource generateTts(final TtsSpec spec, final Listener listener) {
        final SpeechSource speech = new SpeechSource();
        AudioSource result = speech;
        if (spec.getAudioType().encoding == AudioType.Encoding.SPEEX) {
            SpeexEncoderPipe encoder = new SpeexEncoderPipe();
            encoder.connectAudioSource(speech);
            result = encoder;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                Data.String text = spec.text == null ? null : spec.text.getString("tts_input");
                if (text == null || text.value.trim().length() == 0) {
                    speech.close();
                    listener.onError(new TransactionError(TransactionError.BAD_REQUEST, "No text to speak"));
                    return;
                }
                speech.speak(text.value);
                listener.onSuccess();
            }
        });
        return result;
    }

    public void cancel() {
        canceled = true;
    }

    /** The synthesized speech, 16 kHz PCM. */
    static final class SpeechSource extends AudioSource {
        @Override
        public AudioType getAudioType() {
            return AudioType.PCM_16k;
        }

        void speak(String text) {
            int time = 0;
            for (String word : text.trim().split("\\s+")) {
                for (int i = 0; i < word.length(); i++) {
                    short[] tone = new short[AudioType.PCM_16k.getSampleCount(40)];
                    double hz = 150 + 10 * (Character.toLowerCase(word.charAt(i)) % 32);
                    for (int s = 0; s < tone.length; s++) {
                        tone[s] = (short) (8000 * Math.sin(2 * Math.PI * hz * s / 16000));
                    }
                    handleNewAudio(new AudioChunk(AudioType.PCM_16k, tone, time));
                    time += 40;
                }
                handleNewAudio(new AudioChunk(AudioType.PCM_16k, new short[AudioType.PCM_16k.getSampleCount(80)], time));
                time += 80;
            }
            close();
        }

        void close() {
            handleSourceClosed();
        }
    }
}
