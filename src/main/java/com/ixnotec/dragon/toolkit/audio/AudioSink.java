package com.ixnotec.dragon.toolkit.audio;

/**
 * Takes audio from an {@link AudioSource} it was added to. Both calls come on the thread that
 * produces the audio; the sink reads the new chunks with
 * {@link AudioSource#getAudioChunkForSink(AudioSink)}, then or later from any thread.
 */
public interface AudioSink {
    void chunksAvailable(AudioSource source);

    /** The source will produce no more audio; chunks not yet read can still be read. */
    void sourceClosed(AudioSource source);
}
