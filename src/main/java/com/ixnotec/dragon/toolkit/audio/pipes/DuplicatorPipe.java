package com.ixnotec.dragon.toolkit.audio.pipes;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioPipe;

/**
 * Hands its input on unchanged to every sink added to it, so several consumers read one stream.
 */
public class DuplicatorPipe extends AudioPipe {
    @Override
    protected void processChunk(AudioChunk chunk) {
        handleNewAudio(chunk);
    }
}
