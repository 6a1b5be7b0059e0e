/*
 * Wraps a native player handle and turns written samples into timestamped played chunks. write
 * forwards the samples to the native player and keeps the part it accepted. Once the native player
 * reports a start time, each kept buffer is stamped with that time plus the duration already
 * played and moved to playedChunks. getPlayedAudio hands those chunks out in order.
 */
package com.ixnotec.dragon.toolkit.audio.nat;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;

import java.util.Iterator;
import java.util.LinkedList;

final class PlayerImpl implements NativeAudio.Player {
    private long handle;
    private boolean hasStartTime;
    private int startTime;
    private int playedDuration;

    private final LinkedList pendingBuffers;
    private final LinkedList playedChunks;

    PlayerImpl(long nativeHandle) {
        this.handle = nativeHandle;
        pendingBuffers = new LinkedList();
        playedChunks = new LinkedList();
    }

    public final boolean start() {
        return NativeAudioImpl.playerStart(handle);
    }

    public final boolean stop() {
        return NativeAudioImpl.playerStop(handle);
    }

    public final int write(short[] buffer) {
        int writtenLength = NativeAudioImpl.playerWrite(handle, buffer);
        if (writtenLength > 0) {
            // Only the accepted prefix is kept: if 300 of 500 samples are accepted, a 300-sample
            // copy is queued.
            if (writtenLength < buffer.length) {
                short[] temp = new short[writtenLength];
                System.arraycopy(buffer, 0, temp, 0, writtenLength);
                buffer = temp;
            }
            pendingBuffers.add(buffer);
        }

        if (!hasStartTime) {
            if (NativeAudioImpl.playerHasStartTime(handle)) {
                hasStartTime = true;
                startTime = NativeAudioImpl.getPlayerStartTime(handle);
                // playedDuration restarts at 0 each time a start time is newly obtained.
                playedDuration = 0;
            }
        } else {
            if (!NativeAudioImpl.playerHasStartTime(handle)) {
                // While no start time is known, accepted buffers stay in pendingBuffers until one
                // appears.
                hasStartTime = false;
            }
        }

        // Once the playback start time is known, timestamp the queued buffers as played chunks
        if (hasStartTime) {
            Iterator iterator = pendingBuffers.iterator();
            while (iterator.hasNext()) {
                short[] samples = (short[])iterator.next();
                // Buffers get consecutive timestamps: with a start time of 1000 and a first chunk
                // lasting 20, the second chunk is stamped 1020.
                AudioChunk pc = new AudioChunk(AudioType.PCM_16k, samples, startTime + playedDuration);
                playedDuration += pc.audioDuration;
                playedChunks.add(pc);
            }
            pendingBuffers.clear();
        }

        return writtenLength;
    }

    public final AudioChunk getPlayedAudio() {
        AudioChunk rp = null;

        if (!playedChunks.isEmpty()) {
            rp = (AudioChunk)playedChunks.remove();
        }

        return rp;
    }

    public final boolean isStalled() {
        return NativeAudioImpl.playerStalled(handle);
    }

    public final void release() {
        NativeAudioImpl.playerDestroy(handle);
        // The handle is zeroed after destruction.
        handle = 0;
    }

}
