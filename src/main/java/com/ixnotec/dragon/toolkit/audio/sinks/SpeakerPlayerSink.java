/*
 * Plays PCM_16 mono audio on an AudioTrack in streaming mode, with its work posted to the creating
 * thread's handler. Each batch of chunks is written to the track and then handleAudioNeeded asks
 * for the next batch. When the source has ended, the track is stopped and released and
 * handleStopped reports it.
 */
package com.ixnotec.dragon.toolkit.audio.sinks;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioType;

import java.util.Iterator;
import java.util.List;

/**
 * Plays 16-bit PCM on the speaker through an AudioTrack, on the creating thread.
 */
public class SpeakerPlayerSink extends PlayerSink {
    private AudioTrack track;
    private boolean started;

    public SpeakerPlayerSink(AudioType audioType) {
        super(audioType, null);
    }

    @Override
    protected final boolean isCodecSupported(AudioType type) {
        return type.encoding == AudioType.Encoding.PCM_16 && type.frequency > 0;
    }

    @Override
    protected final boolean startPlayingInternal(AudioType type) {
        int bufferSize = AudioTrack.getMinBufferSize(type.frequency, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, type.frequency, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, type.getSampleCount(400) * 2),
                AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            track = null;
            return false;
        }
        track.play();
        return true;
    }

    @Override
    protected final void stopPlayingInternal() {
        // A null track makes a repeated end or stop a no-op, so the listener hears onStopped once
        // per start.
        if (track != null) {
            track.stop();
            track.release();
            track = null;
            started = false;
            handleStopped();
        }
    }

    @Override
    protected final void newChunksInternal(List newChunks) {
        for (Iterator it = newChunks.iterator(); it.hasNext();) {
            AudioChunk chunk = (AudioChunk) it.next();
            track.write(chunk.audioShorts, 0, chunk.audioShorts.length);
        }
        if (!started) {
            // onStarted fires with the first written batch.
            started = true;
            handleStarted();
        }
        handleChunksPlayed(newChunks);
        handleAudioNeeded(400);
    }

    @Override
    protected final void noNewChunksInternal() {
        stopPlayingInternal();
    }
}
