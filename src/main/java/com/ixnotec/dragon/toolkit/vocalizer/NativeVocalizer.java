package com.ixnotec.dragon.toolkit.vocalizer;

import java.util.List;

/**
 * A native text-to-speech engine. Calls return the engine's status (VocalizerJni).
 */
interface NativeVocalizer {
    int load(VocalizerConfig config);

    void dispose();

    /** Adds the installed models to the list; false when they cannot be listed. */
    boolean getModels(List<VocalizerModelJni> models);

    int loadResource(String fileName, String mimeType);

    void releaseResource(String resourceName);

    /** Starts speaking the job's text and hands the job the audio as the engine makes it. */
    int startTts(TtsAudioSource source);

    /** Reads generated audio into dest: the byte count, 0 at the end of the speech, below 0 on error. */
    int readAudio(byte[] dest);

    void stop();

    void setVerboseLogging(boolean enabled);
}
