/*
 * Plays queued 16 kHz PCM through a native player. Incoming chunks go onto pendingBuffers, and
 * writePendingAudio pushes as much as the player accepts, leaving the rest for the next call.
 * Starting creates and starts a player and posts a PlayerWriteTask on a handler bound to the
 * calling thread's looper. Callbacks report the start, the need for more audio and the timestamped
 * chunks already played. When no new chunks arrive, the sink marks a drain as requested and stops
 * once the player has stalled with nothing left queued.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.sinks.PlayerSink;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class NativePlayerSink extends PlayerSink {
    private final NativeAudio nativeAudio;

    /**
     * FIFO of short arrays waiting for the player. The head may be the unwritten tail of a buffer
     * the player only partly accepted.
     */
    final LinkedList pendingBuffers;
    boolean drainRequested;

    NativeAudio.Player player;
    boolean playing;
    private boolean started;

    NativePlayerSink(AudioType preferredType, NativeAudio nativeAudio,
            Handler handler) {
        super(preferredType, handler);

        this.nativeAudio = nativeAudio;
        pendingBuffers = new LinkedList();
    }

    protected final boolean isCodecSupported(AudioType type) {
        return type.encoding == AudioType.Encoding.PCM_16
                && type.frequency == 16000;
    }

    protected final boolean startPlayingInternal(AudioType audioType) {
        boolean success = false;

        // A player is created only when none exists, so a second start while playing returns
        // false.
        if (player == null) {
            player = nativeAudio.createPlayer(audioType.frequency);
            if (player != null) {
                if (player.start()) {
                    playing = true;
                    // The no-argument Handler binds to the calling thread's looper, so the write
                    // task runs on that thread.
                    Handler selfHandler = new Handler();
                    selfHandler.post(new PlayerWriteTask(this, selfHandler));
                    success = true;
                } else {
                    // A player that fails to start is released and cleared so that a later start
                    // can create a fresh one.
                    player.release();
                    player = null;
                }
            }
        }

        return success;
    }

    protected final void stopPlayingInternal() {
        if (playing) {
            player.stop();
            player.release();
            player = null;
            playing = false;
            // Resetting started lets handleStarted fire again on the next playback.
            started = false;

            handleStopped();
        }
    }

    protected final void newChunksInternal(List newChunks) {
        Iterator iterator = newChunks.iterator();
        while (iterator.hasNext()) {
            AudioChunk c = (AudioChunk)iterator.next();

            // Only non-empty arrays are queued, so an empty array never reaches the write loop.
            if (c.audioShorts.length > 0)

                pendingBuffers.add(c.audioShorts);
            else
                Logger.warn(this, "Skipping empty audio chunk");
        }

        writePendingAudio();
    }

    protected final void noNewChunksInternal() {
        if (playing)
            checkPlayerStall();
    }

    final boolean writePendingAudio() {
        boolean wroteData = false;
        if (playing) {
            int totalWritten = 0;

            while (!pendingBuffers.isEmpty()) {
                short[] buffer = (short[])pendingBuffers.remove();

                int written = player.write(buffer);
                if (written < 0) {
                    Logger.error(this, "Error writing audio buffer");
                    break;
                }
                // Zero means the player is full. The buffer goes back to the head and waits for
                // the next pass.
                if (written == 0) {
                    if (buffer.length > 0)
                        pendingBuffers.addFirst(buffer);
                    break;
                }

                totalWritten += written;
                // Player accepted only part of the buffer; requeue the rest
                if (written < buffer.length) {
                    // For example, if the player accepts 600 of 1000 samples, a 400-sample copy of
                    // the tail is put back at the head and the loop stops.
                    short[] temp = new short[buffer.length - written];
                    System.arraycopy(buffer, written, temp, 0, temp.length);
                    pendingBuffers.addFirst(temp);
                    break;
                }
            }

            if (pendingBuffers.isEmpty()) {
                // Once the queue is empty, 400 ms more audio is requested.
                handleAudioNeeded(400);
            }

            // handleStarted fires once per playback, on the first pass that writes any samples.
            if (!started && totalWritten > 0) {
                started = true;
                handleStarted();
            }
            if (totalWritten > 0) {
                AudioChunk played;
                ArrayList chunks = new ArrayList();
                // Drains every chunk the player has timestamped as played, so none are left behind
                // for a later pass.
                do {
                    played = player.getPlayedAudio();
                    if (null != played) {
                        chunks.add(played);
                    }
                } while (null != played);

                if (!chunks.isEmpty())
                    handleChunksPlayed(chunks);
            }

            if (totalWritten > 0)
                wroteData = true;

        }

        return wroteData;
    }

    final void checkPlayerStall() {
        drainRequested = true;
        // Stopping needs both a stalled player and an empty queue, so queued audio is never
        // dropped.
        if (player.isStalled() && pendingBuffers.isEmpty()) {
            stopPlayingInternal();
        }
    }
}
