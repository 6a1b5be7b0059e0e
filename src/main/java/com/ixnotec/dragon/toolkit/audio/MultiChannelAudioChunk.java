package com.ixnotec.dragon.toolkit.audio;

/**
 * Audio of several channels, each channel's samples one block after another in
 * {@code audioShorts}.
 */
public final class MultiChannelAudioChunk {

    public final AudioType audioType;
    public final short[] audioShorts;
    public final int channelCount;
    public final int audioTimestamp;

    public MultiChannelAudioChunk(AudioType audioType, short[] audioShorts, int channelCount, int timestampMs) {
        this.audioType = audioType;
        this.audioShorts = audioShorts;
        this.channelCount = channelCount;
        this.audioTimestamp = timestampMs;
    }
}
