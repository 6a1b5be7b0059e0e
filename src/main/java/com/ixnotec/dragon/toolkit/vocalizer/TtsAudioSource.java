package com.ixnotec.dragon.toolkit.vocalizer;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;

import java.util.LinkedList;

/**
 * The speech of one text-to-speech job. The engine's audio is read in chunks of the job's size
 * and handed to the sinks as it comes (what comes before the first sink is added is kept for it);
 * the listener hears the job's progress on the vocalizer's callback handler, and when the job ends
 * the vocalizer starts its next one.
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
    /** Audio made before anyone reads the job, and whether it ended then; handed on to the first sink. */
    private final LinkedList<AudioChunk> kept = new LinkedList<AudioChunk>();
    private boolean reading;
    private boolean closePending;
    private boolean flushPosted;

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
            synchronized (kept) {
                if (reading) {
                    handleNewAudio(chunk);
                } else {
                    kept.add(chunk);
                }
            }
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
        synchronized (kept) {
            if (reading) {
                handleSourceClosed();
            } else {
                closePending = true;
            }
        }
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

    /**
     * The kept audio goes to the sinks from the callback thread, once the code that added the
     * first sink is done, so a chain of pipes being connected there is whole by then.
     */
    @Override
    protected void onSinkAdded(AudioSink sink) {
        synchronized (kept) {
            if (flushPosted) {
                return;
            }
            flushPosted = true;
        }
        postToCallbackThread(new Runnable() {
            @Override
            public void run() {
                synchronized (kept) {
                    reading = true;
                    while (!kept.isEmpty()) {
                        handleNewAudio(kept.remove());
                    }
                    if (closePending) {
                        handleSourceClosed();
                    }
                }
            }
        });
    }

    private void postToCallbackThread(Runnable runnable) {
        vocalizer.callbackHandler.post(runnable);
    }
}
