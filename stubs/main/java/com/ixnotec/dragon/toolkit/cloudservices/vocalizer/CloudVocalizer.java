package com.ixnotec.dragon.toolkit.cloudservices.vocalizer;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.data.Data;

import stubs.Tones;

/**
 * Stand-in for the cloud text-to-speech client. It speaks the spec's text as stubs.Tones does, in
 * the spec's audio type (Speex through the toolkit's own encoder pipe), then reports success; a
 * spec without text is an error. Callbacks come on the thread that made it.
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
            short[] speech = Tones.speak(text, AudioType.PCM_16k.frequency, 100, 100, 100);
            int chunkSamples = AudioType.PCM_16k.getSampleCount(Tones.letterMs);
            for (int at = 0; at < speech.length; at += chunkSamples) {
                short[] samples = new short[Math.min(chunkSamples, speech.length - at)];
                System.arraycopy(speech, at, samples, 0, samples.length);
                handleNewAudio(new AudioChunk(AudioType.PCM_16k, samples, AudioType.PCM_16k.getDuration(at)));
            }
            close();
        }

        void close() {
            handleSourceClosed();
        }
    }
}
