/*
 * Turns the app's 16-bit PCM buffers into an engine audio source: each push becomes a chunk
 * stamped where the previous chunk ended, and close reports the source closed.
 */
package recognizer;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.motorola.audiomonitor.ProtectedByteBuffer;

/**
 * The audio of one recognition: 16-bit PCM buffers pushed in by the app, until closed.
 */
class BufferSource extends AudioSource {
    private final AudioType audioType;
    private int timestampMs = 0;

    BufferSource(int sampleRate) {
        audioType = new AudioType(AudioType.Encoding.PCM_16, sampleRate);
    }

    @Override
    public AudioType getAudioType() {
        return audioType;
    }

    void push(ProtectedByteBuffer buffer) {
        AudioChunk chunk = new AudioChunk(audioType, buffer.getShortArray(), timestampMs);
        // Chaining the end timestamps keeps all chunks on one timeline that starts at zero.
        timestampMs = chunk.audioEndTimestamp;
        handleNewAudio(chunk);
    }

    void close() {
        handleSourceClosed();
    }
}
