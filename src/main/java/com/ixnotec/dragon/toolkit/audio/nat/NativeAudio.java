package com.ixnotec.dragon.toolkit.audio.nat;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;

/**
 * The native audio device: recorders and players of 16-bit PCM at a given rate.
 */
interface NativeAudio {

    interface Recorder {
        boolean start();

        boolean stop();

        int getBufferSizeMs();

        /** The next buffer recorded, or null when none is ready. */
        AudioChunk read();

        void release();
    }

    interface Player {
        boolean start();

        boolean stop();

        /** Returns how many samples the player took, 0 when it is full, or a negative error. */
        int write(short[] buffer);

        /** The next chunk played, stamped with when it played, or null. */
        AudioChunk getPlayedAudio();

        /** Whether the player ran out of audio. */
        boolean isStalled();

        void release();
    }

    boolean initialize();

    void release();

    Recorder createRecorder(int audioType);

    Player createPlayer(int audioType);
}
