package com.ixnotec.dragon.toolkit.vocalizer;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.file.FileManager;

import java.util.List;

/**
 * The local text-to-speech engine.
 */
public abstract class Vocalizer {

    /**
     * The languages the engine speaks, each with its voices.
     */
    public static final class Languages extends VocalizerLanguages {
    }

    /** The native text-to-speech engines. */
    public enum Engine {
        VOCALIZER_EXPRESSIVE,
        VOCALIZER_AUTOMOTIVE
    }

    /** A vocalizer on the given engine, running its engine calls on a worker thread of its own. */
    public static Vocalizer createVocalizer(Engine engine, FileManager fileManager) {
        return new ThreadedVocalizer(engine, fileManager);
    }

    public abstract List getAvailableModels();

    public abstract List getAvailableModels(int modelType);

    public abstract List getAvailableVoices(int modelType);

    public abstract List getAvailableVoices(int modelType, VocalizerLanguage language);

    public abstract List getAvailableLanguages(int modelType);

    public abstract void load(VocalizerConfig config);

    public abstract void load(VocalizerConfig config, LoadListener listener);

    public abstract void release();

    public abstract void release(ReleaseListener listener);

    public abstract void setTtsSpeed(int speed);

    public abstract void setTtsPitch(int pitch);

    public abstract void setTtsVolume(int volume);

    public abstract void setAudioChunkSize(int sizeMs);

    public abstract void setAudioChunkBufferCount(int bufferCount);

    /** Speaks plain text; the returned source carries the speech as it is generated. */
    public abstract AudioSource generateTts(String text, TtsListener listener, Object context);

    /** Speaks "tts_input", plain text or SSML as "tts_type" says. */
    public abstract AudioSource generateTts(Data.Dictionary param, TtsListener listener, Object context);

    public abstract void cancelTts();

    public abstract void loadResource(String fileName, String mimeType, ResourceLoadListener listener);

    public abstract void releaseResource(String resourceName, ResourceReleaseListener listener);

    public abstract void enableVerboseAndroidLogging(boolean enable);

    public abstract AudioType getAudioType();

    /** Told, on the thread that made the vocalizer, how one text-to-speech job goes. */
    public interface TtsListener {
        void ttsGenerationStarted(String text, Object context, Vocalizer source);

        void ttsGenerationFinished(String text, Object context, Vocalizer source, boolean success);

        void ttsStreamingStarted(String text, Object context, Vocalizer source);

        void ttsStreamingFinished(String text, Object context, Vocalizer source);
    }

    public interface LoadListener {
        int ERROR = 1;
        int ERROR_INVALID_LICENSE = 2;

        void onLoad();

        void onLoadError(int error);
    }

    public interface ReleaseListener {
        void onRelease();
    }

    public interface ResourceLoadListener {
        void onResourceLoadFailed();
    }

    public interface ResourceReleaseListener {
        void onResourceRelease();
    }
}
