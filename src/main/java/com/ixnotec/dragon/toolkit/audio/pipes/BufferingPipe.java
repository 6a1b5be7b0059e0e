package com.ixnotec.dragon.toolkit.audio.pipes;

import android.os.Handler;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioPipe;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;

import java.util.LinkedList;

/**
 * A pipe of a fixed audio type that keeps its input until a sink is added, then hands on what it
 * kept and all later audio, so nothing produced before anyone reads is lost.
 */
public class BufferingPipe extends AudioPipe {
    private final AudioType audioType;
    private final LinkedList<AudioChunk> buffer = new LinkedList<AudioChunk>();
    private boolean reading;
    private boolean inputClosed;
    private boolean flushPosted;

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

    /**
     * The kept audio is handed on from the looper of the thread that added the first sink, once
     * that thread is done, so a chain of pipes being connected there is whole by then.
     */
    @Override
    protected void onSinkAdded(AudioSink sink) {
        synchronized (this) {
            if (reading || flushPosted) {
                return;
            }
            flushPosted = true;
        }
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    private void flush() {
        LinkedList<AudioChunk> kept;
        boolean closed;
        while (true) {
            synchronized (this) {
                kept = new LinkedList<AudioChunk>(buffer);
                buffer.clear();
                closed = inputClosed;
                if (kept.isEmpty()) {
                    reading = true;
                    break;
                }
            }
            for (AudioChunk chunk : kept) {
                handleNewAudio(chunk);
            }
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
