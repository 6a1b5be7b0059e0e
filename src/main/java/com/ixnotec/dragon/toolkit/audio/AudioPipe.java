package com.ixnotec.dragon.toolkit.audio;

/**
 * An audio source fed by another source: each chunk it reads goes through
 * {@link #processChunk(AudioChunk)}, which hands on what it makes with
 * {@link #handleNewAudio(AudioChunk)}. It closes when its input closes.
 */
public abstract class AudioPipe extends AudioSource implements AudioSink {

    private AudioSource source;

    public synchronized void connectAudioSource(AudioSource source) {
        if (this.source != null) {
            this.source.removeAudioSink(this);
        }
        this.source = source;
        source.addAudioSink(this);
    }

    public synchronized void disconnectAudioSource() {
        if (source != null) {
            source.removeAudioSink(this);
            source = null;
        }
    }

    public synchronized AudioSource getConnectedSource() {
        return source;
    }

    /** Disconnects from the input and drops what the pipe holds. */
    public void release() {
        disconnectAudioSource();
    }

    /** The type of the input's audio; a pipe that converts it says its own. */
    @Override
    public AudioType getAudioType() {
        AudioSource input = getConnectedSource();
        return input == null ? AudioType.UNKNOWN : input.getAudioType();
    }

    protected abstract void processChunk(AudioChunk chunk);

    @Override
    public void chunksAvailable(AudioSource source) {
        AudioChunk chunk;
        while ((chunk = source.getAudioChunkForSink(this)) != null) {
            processChunk(chunk);
        }
    }

    @Override
    public void sourceClosed(AudioSource source) {
        chunksAvailable(source);
        handleSourceClosed();
    }
}
