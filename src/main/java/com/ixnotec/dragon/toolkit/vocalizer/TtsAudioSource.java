package com.ixnotec.dragon.toolkit.vocalizer;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;

/**
 * The speech of one text-to-speech job. The engine's audio is read in chunks of the job's size
 * and handed to the sinks as it comes; the listener hears the job's progress on the vocalizer's
 * callback handler, and when the job ends the vocalizer starts its next one.
 */
final class TtsAudioSource extends AudioSource {

    /** Where the job reads the engine's audio and learns its type. */
    interface AudioListener {
        int getNextAudioData(byte[] dest);

        AudioType getAudioType(AudioSource src);
    }

    final AbstractVocalizer vocalizer;
    final String text;
    final boolean ssml;
    final int speed;
    final int pitch;
    final int volume;
    private final int chunkSamples;
    private final AudioListener audioListener;
    private final Vocalizer.TtsListener listener;
    private final Object context;
    private volatile boolean cancelled;
    private boolean streaming;
    private boolean ended;

    TtsAudioSource(AbstractVocalizer vocalizer, String text, boolean ssml, int speed, int pitch, int volume,
            int chunkSizeMs, int chunkSamples, int bufferCount, AudioListener audioListener,
            Vocalizer.TtsListener listener, Object context) {
        this.vocalizer = vocalizer;
        this.text = text;
        this.ssml = ssml;
        this.speed = speed;
        this.pitch = pitch;
        this.volume = volume;
        this.chunkSamples = chunkSamples;
        this.audioListener = audioListener;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public AudioType getAudioType() {
        return audioListener.getAudioType(this);
    }

    /** On the callback thread: generation of this job begins. */
    void markStarted() {
        if (listener != null) {
            listener.ttsGenerationStarted(text, context, vocalizer);
        }
    }

    /** On the worker, once the engine started: reads and hands on the audio until the speech ends. */
    void pumpAudio() {
        byte[] buffer = new byte[chunkSamples * 2];
        int timestamp = 0;
        int read = 0;
        while (!cancelled && (read = audioListener.getNextAudioData(buffer)) > 0) {
            short[] samples = new short[read / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            }
            if (!streaming) {
                streaming = true;
                postToCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.ttsStreamingStarted(text, context, vocalizer);
                        }
                    }
                });
            }
            AudioChunk chunk = new AudioChunk(getAudioType(), samples, timestamp);
            timestamp = chunk.audioEndTimestamp;
            handleNewAudio(chunk);
        }
        final boolean success = !cancelled && read == 0;
        postToCallbackThread(new Runnable() {
            @Override
            public void run() {
                end(success);
            }
        });
    }

    /** On the callback thread: the engine could not start this job. */
    void postErrorOnMainThread() {
        end(false);
    }

    /** On the callback thread: the job is dropped. */
    void cancel() {
        cancelled = true;
        end(false);
    }

    private void end(boolean success) {
        if (ended) {
            return;
        }
        ended = true;
        handleSourceClosed();
        if (listener != null) {
            if (streaming) {
                listener.ttsStreamingFinished(text, context, vocalizer);
            }
            listener.ttsGenerationFinished(text, context, vocalizer, success);
        }
        if (vocalizer.currentSource == this) {
            vocalizer.currentSource = null;
            vocalizer.startNextSource();
        }
    }

    private void postToCallbackThread(Runnable runnable) {
        vocalizer.callbackHandler.post(runnable);
    }
}
