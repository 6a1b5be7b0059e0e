/*
 * Drives playback through a subclass. startPlaying posts startPlayingInternal to the handler, and
 * on success readAudio drains every chunk the source holds for this sink and passes them to
 * newChunksInternal. The subclass asks for more through handleAudioNeeded, and source events also
 * repost the shared read task, so reads repeat until the source has nothing left. Once no chunks
 * come and the source is closed or gone, noNewChunksInternal lets the subclass finish and call
 * handleStopped.
 */
package com.ixnotec.dragon.toolkit.audio.sinks;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio of the source it is connected to. The player work runs on the handler given
 * (or the creating thread's); the listener hears when playing starts and when it stops, which it
 * does after the source closed and all its audio was played, or on stopPlaying().
 */
public abstract class PlayerSink implements AudioSink {

    public interface Listener {
        void onStarted(PlayerSink sink);

        void onStopped(PlayerSink sink);
    }

    private final AudioType preferredType;
    private final Handler handler;
    private AudioSource source;
    private Listener listener;
    private boolean playing;
    private boolean sourceClosed;
    private final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            readAudio();
        }
    };

    protected PlayerSink(AudioType preferredType, Handler handler) {
        this.preferredType = preferredType;
        // new Handler() binds to the calling thread's looper, so a sink given no handler fails
        // here when made on a thread without one.
        this.handler = handler != null ? handler : new Handler();
    }

    public AudioType getAudioType() {
        return source != null ? source.getAudioType() : preferredType;
    }

    public synchronized void connectAudioSource(AudioSource source) {
        // Detaching first keeps this sink registered with at most one source.
        disconnectAudioSource();
        this.source = source;
        // A source that is already inactive counts as closed, so playback ends once its remaining
        // audio is read.
        sourceClosed = !source.isActive();
        source.addAudioSink(this);
    }

    public synchronized void disconnectAudioSource() {
        if (source != null) {
            source.removeAudioSink(this);
            source = null;
        }
    }

    public void startPlaying(Listener listener) {
        Preconditions.checkState(this, source != null, "No audio source connected");
        Preconditions.checkArgument("audioSource", "a supported audio type", isCodecSupported(source.getAudioType()));
        this.listener = listener;
        final AudioType type = source.getAudioType();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startPlayingInternal(type)) {
                    playing = true;
                    readAudio();
                } else {
                    Logger.error(PlayerSink.this, "Unable to start playing");
                    // A failed start still goes through handleStopped, so the source is detached
                    // and the listener hears onStopped without ever hearing onStarted.
                    handleStopped();
                }
            }
        });
    }

    public void stopPlaying() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Before a successful start, or after a stop, playing is false and this does
                // nothing.
                if (playing) {
                    stopPlayingInternal();
                }
            }
        });
    }

    @Override
    public void chunksAvailable(AudioSource source) {
        // Each notice posts the same task. A read that finds no chunks while the source is still
        // open does nothing.
        handler.post(readTask);
    }

    @Override
    public void sourceClosed(AudioSource source) {
        synchronized (this) {
            sourceClosed = true;
        }
        handler.post(readTask);
    }

    /** Hands the player the audio read so far, or tells it no more is coming. */
    final void readAudio() {
        if (!playing) {
            return;
        }
        List<AudioChunk> chunks = new ArrayList<AudioChunk>();
        boolean ended;
        synchronized (this) {
            AudioChunk chunk;
            while (source != null && (chunk = source.getAudioChunkForSink(this)) != null) {
                chunks.add(chunk);
            }
            ended = sourceClosed || source == null;
        }
        if (!chunks.isEmpty()) {
            // When chunks came, the end is not reported even if the source closed. The next read,
            // asked for through handleAudioNeeded, finds none and reports it.
            newChunksInternal(chunks);
        } else if (ended) {
            noNewChunksInternal();
        }
    }

    /** The player wants more audio, about durationMs of it. */
    protected final void handleAudioNeeded(int durationMs) {
        handler.post(readTask);
    }

    protected final void handleStarted() {
        if (listener != null) {
            listener.onStarted(this);
        }
    }

    protected final void handleStopped() {
        // Clearing playing first makes any queued read or stop task return without touching the
        // player.
        playing = false;
        disconnectAudioSource();
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    /** Chunks the player has played, stamped with when they played. */
    protected void handleChunksPlayed(List chunks) {
    }

    protected abstract boolean isCodecSupported(AudioType type);

    protected abstract boolean startPlayingInternal(AudioType type);

    protected abstract void stopPlayingInternal();

    protected abstract void newChunksInternal(List newChunks);

    protected abstract void noNewChunksInternal();
}
