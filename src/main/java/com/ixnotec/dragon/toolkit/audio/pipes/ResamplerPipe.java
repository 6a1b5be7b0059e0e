package com.ixnotec.dragon.toolkit.audio.pipes;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioPipe;
import com.ixnotec.dragon.toolkit.audio.AudioType;

/**
 * Converts 16-bit PCM from the input's rate to the rate of the given type by linear
 * interpolation. Audio already at that rate passes unchanged.
 */
public class ResamplerPipe extends AudioPipe {
    private final AudioType outputType;
    /** Position of the next output sample, in input samples, counted from the current chunk. */
    private double position;

    public ResamplerPipe(AudioType outputType) {
        this.outputType = outputType;
    }

    @Override
    public AudioType getAudioType() {
        return outputType;
    }

    @Override
    protected void processChunk(AudioChunk chunk) {
        int inRate = chunk.audioType.frequency;
        if (inRate == outputType.frequency) {
            handleNewAudio(new AudioChunk(outputType, chunk.audioShorts, chunk.audioTimestamp));
            return;
        }
        double step = (double) inRate / outputType.frequency;
        short[] in = chunk.audioShorts;
        int count = 0;
        short[] out = new short[(int) Math.ceil((in.length - position) / step) + 1];
        while (position < in.length) {
            int index = (int) Math.floor(position);
            double fraction = position - index;
            short before = in[index];
            short after = index + 1 < in.length ? in[index + 1] : in[in.length - 1];
            out[count++] = (short) Math.round(before + (after - before) * fraction);
            position += step;
        }
        position -= in.length;
        short[] samples = new short[count];
        System.arraycopy(out, 0, samples, 0, count);
        handleNewAudio(new AudioChunk(outputType, samples, chunk.audioTimestamp));
    }
}
