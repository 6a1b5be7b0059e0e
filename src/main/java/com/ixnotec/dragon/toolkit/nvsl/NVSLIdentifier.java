package com.ixnotec.dragon.toolkit.nvsl;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.file.FileManager;

import java.util.List;

/**
 * Speaker identification: enrolls voiceprints of speakers from their speech, identifies the
 * speaker of an utterance among enrolled voiceprints, detects the language spoken, and keeps
 * speakers in groups. Engine work runs on a worker thread; listeners are told on the thread that
 * made the identifier.
 */
public abstract class NVSLIdentifier {

    public static NVSLIdentifier createNVSLIdentifier(FileManager fileManager) {
        return new NVSLIdentifierImpl(fileManager);
    }

    public static NVSLIdentifier createNVSLIdentifier(FileManager fileManager, Handler handler) {
        return new NVSLIdentifierImpl(fileManager, handler);
    }

    public abstract void enableVerboseAndroidLogging(boolean enable);

    public abstract void initialize(NVSLConfig config);

    public abstract void initialize(NVSLConfig config, InitializeListener listener);

    public abstract void release();

    public abstract void release(ReleaseListener listener);

    /** Ends the audio of the current enrollment, adaptation or identification. */
    public abstract void stopListening();

    public abstract void cancel();

    public abstract void startEnrollment(AudioSource audioSource, NVSLVoiceprint voiceprint,
            SignalListener signalListener, EnrollmentListener enrollmentListener);

    public abstract void startAdaptation(AudioSource audioSource, NVSLVoiceprint voiceprint,
            SignalListener signalListener, EnrollmentListener enrollmentListener);

    public abstract void startIdentification(AudioSource audioSource, List voiceprints,
            SignalListener signalListener, ResultListener resultListener);

    public abstract void startIdentification(AudioSource audioSource, NVSLGroup group,
            SignalListener signalListener, ResultListener resultListener);

    public abstract void startLanguageDetection(AudioSource audioSource, SignalListener signalListener,
            ResultListener resultListener);

    /** Loads the saved group of that id, or makes an empty one. */
    public abstract void createGroup(String groupId, GroupListener listener);

    public abstract void deleteGroup(NVSLGroup group, GroupListener listener);

    public abstract void saveGroup(NVSLGroup group, GroupListener listener);

    public interface InitializeListener {
        void onInitialized(NVSLIdentifier identifier, boolean success);
    }

    public interface ReleaseListener {
        void onReleased(NVSLIdentifier identifier);
    }

    /** Told how the audio is while it is taken: an AudioSettings status and the energy level. */
    public interface SignalListener {
        void onSignalUpdate(int audioStatus, int energyLevel);
    }

    public interface EnrollmentListener {
        /** The voiceprint learned the speech; it is complete. */
        void onComplete(NVSLVoiceprint voiceprint);

        void onError(NVSLVoiceprint voiceprint);
    }

    public interface ResultListener {
        void onResult(NVSLResult result);

        /** The speech could not be identified. */
        void onError();
    }

    public interface GroupListener {
        void onComplete(NVSLGroup group, boolean success);
    }
}
