/*
 * Holds the native engine's voice handle and passes each NativeVocalizer call to a native method.
 * Calls that need a voice return an error status or do nothing while the handle is 0. A successful
 * load must come before resources, speech or audio reads work, and dispose returns to the unloaded
 * state.
 */
package com.ixnotec.dragon.toolkit.vocalizer;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.List;

/**
 * Binds NativeVocalizer to a native engine library, which finds its voice models through the file
 * manager. A handle of 0 means no voice is loaded.
 */
abstract class NativeVocalizerImpl implements NativeVocalizer {
    private final FileManager fileManager;
    private long handle;

    NativeVocalizerImpl(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int load(VocalizerConfig config) {
        // Frees any voice already loaded, so after a failed load the handle stays 0 rather than
        // keeping the old voice.
        dispose();
        long[] holder = new long[1];
        // The engine writes the new handle into holder[0]; the rate goes over in kHz, as
        // VocalizerConfig holds it.
        int status = vocLoad(fileManager, config.voice.name, config.voice.language.name, config.sampleRate, holder);
        if (status == VocalizerJni.TK_VOC_OK) {
            handle = holder[0];
        } else {
            Logger.error(this, "Unable to load voice " + config.voice + " (status " + status + ")");
        }
        return status;
    }

    @Override
    public final void dispose() {
        if (handle != 0) {
            vocDispose(handle);
            // Zeroing turns a second dispose into a no-op and makes the guarded calls refuse work.
            handle = 0;
        }
    }

    @Override
    public final boolean getModels(List<VocalizerModelJni> models) {
        return vocGetModels(fileManager, models) == VocalizerJni.TK_VOC_OK;
    }

    @Override
    public final int loadResource(String fileName, String mimeType) {
        return handle == 0 ? VocalizerJni.TK_VOC_ERR : vocLoadResource(handle, fileName, mimeType);
    }

    @Override
    public final void releaseResource(String resourceName) {
        if (handle != 0) {
            vocReleaseResource(handle, resourceName);
        }
    }

    @Override
    public final int startTts(TtsAudioSource source) {
        if (handle == 0) {
            Logger.error(this, "startTts: no voice loaded");
            return VocalizerJni.TK_VOC_ERR;
        }
        int status = vocStartTts(handle, source.text, source.ssml, source.speed, source.pitch, source.volume);
        if (status == VocalizerJni.TK_VOC_OK) {
            // The audio is read here on the calling thread, so startTts returns only once
            // pumpAudio has reached the end of the speech or the job was cancelled.
            source.pumpAudio();
        }
        return status;
    }

    @Override
    public final int readAudio(byte[] dest) {
        // -1 is the readAudio error value, and it ends the pump loop, which stops on any count
        // that is not positive.
        return handle == 0 ? -1 : vocReadAudio(handle, dest);
    }

    @Override
    public final void stop() {
        if (handle != 0) {
            vocStop(handle);
        }
    }

    @Override
    public final void setVerboseLogging(boolean enabled) {
        // Static and not guarded by the handle, so it works with no voice loaded.
        vocEnableVerboseLogging(enabled);
    }

    private native int vocLoad(FileManager fileManager, String voice, String language, int sampleRateKhz,
            long[] handle);

    private native void vocDispose(long handle);

    private native int vocGetModels(FileManager fileManager, List models);

    private native int vocLoadResource(long handle, String fileName, String mimeType);

    private native void vocReleaseResource(long handle, String resourceName);

    private native int vocStartTts(long handle, String text, boolean ssml, int speed, int pitch, int volume);

    private native int vocReadAudio(long handle, byte[] dest);

    private native void vocStop(long handle);

    private static native void vocEnableVerboseLogging(boolean enabled);
}
