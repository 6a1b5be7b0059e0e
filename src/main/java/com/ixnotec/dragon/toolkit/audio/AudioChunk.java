package com.ixnotec.dragon.toolkit.audio;

/**
 * A piece of audio: its samples and, in ms, when it starts, how long it lasts and when it ends.
 */
public class AudioChunk {

    public final AudioType audioType;
    public final short[] audioShorts;
    /** The encoded frames of a chunk of compressed audio (Speex), else null. */
    public final byte[] audioBytes;
    public final int audioTimestamp;
    public final int audioDuration;
    public final int audioEndTimestamp;

    public AudioChunk(AudioType audioType, short[] audioShorts) {
        this(audioType, audioShorts, 0);
    }

    public AudioChunk(AudioType audioType, short[] audioShorts, int timestampMs) {
        this.audioType = audioType;
        this.audioShorts = audioShorts;
        this.audioBytes = null;
        this.audioTimestamp = timestampMs;
        this.audioDuration = audioType.getDuration(audioShorts.length);
        this.audioEndTimestamp = timestampMs + audioDuration;
    }

    /** A chunk of compressed audio: its encoded frames and the duration they hold. */
    public AudioChunk(AudioType audioType, byte[] audioBytes, int timestampMs, int durationMs) {
        this.audioType = audioType;
        this.audioShorts = null;
        this.audioBytes = audioBytes;
        this.audioTimestamp = timestampMs;
        this.audioDuration = durationMs;
        this.audioEndTimestamp = timestampMs + durationMs;
    }
}
