package com.ixnotec.dragon.toolkit.audio.pipes;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioPipe;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;

import java.util.LinkedList;

/**
 * A pipe of a fixed audio type that keeps its input until the first sink is added, then hands on
 * what it kept and all later audio, so nothing produced before anyone reads is lost.
 */
public class BufferingPipe extends AudioPipe {
    private final AudioType audioType;
    private final LinkedList<AudioChunk> buffer = new LinkedList<AudioChunk>();
    private boolean reading;
    private boolean inputClosed;

    public BufferingPipe(AudioType audioType) {
        this.audioType = audioType;
    }

    @Override
    public AudioType getAudioType() {
        return audioType;
    }

    @Override
    protected void processChunk(AudioChunk chunk) {
        synchronized (this) {
            if (!reading) {
                buffer.add(chunk);
                return;
            }
        }
        handleNewAudio(chunk);
    }

    @Override
    public void sourceClosed(AudioSource source) {
        chunksAvailable(source);
        synchronized (this) {
            if (!reading) {
                inputClosed = true;
                return;
            }
        }
        handleSourceClosed();
    }

    @Override
    protected void onSinkAdded(AudioSink sink) {
        LinkedList<AudioChunk> kept;
        boolean closed;
        synchronized (this) {
            if (reading) {
                return;
            }
            reading = true;
            kept = new LinkedList<AudioChunk>(buffer);
            buffer.clear();
            closed = inputClosed;
        }
        for (AudioChunk chunk : kept) {
            handleNewAudio(chunk);
        }
        if (closed) {
            handleSourceClosed();
        }
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            buffer.clear();
        }
    }
}
