package com.ixnotec.dragon.toolkit.edr;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.edr.internal.EdrRecognizerImpl;

/**
 * The embedded dictation recognizer. Its work runs on a worker thread; listeners are told on the
 * thread that made it. Errors come as the engine's return codes. As a speech detection listener it
 * ends listening when told of the end of speech.
 */
public abstract class EdrRecognizer implements SpeechDetectionListener {

    /** A dictation recognizer with a worker thread of its own. */
    public static EdrRecognizer createEdrRecognizer() {
        return new EdrRecognizerImpl();
    }

    public abstract void initialize(EdrConfig config, InitializeListener listener);

    public abstract void release(ReleaseListener listener);

    /** Dictates the 16 kHz 16-bit PCM of the source, with the global context's values. */
    public abstract void startRecognition(AudioSource audioSource, Data.Dictionary globalContext,
            RecognitionListener listener);

    public abstract void stopListening();

    public abstract void cancelRecognition();

    public abstract void loadUserVocabulary(UserVocabulary userVocabulary, RebuildListener listener);

    public abstract void clearUserVocabulary(RebuildListener listener);

    public abstract void sleep(AwakeStateListener listener);

    public abstract void wake(AwakeStateListener listener);

    public abstract void resetSpeakerProfile(ProfileListener listener);

    public interface InitializeListener {
        void onInitialized(EdrRecognizer recognizer, boolean success);
    }

    public interface ReleaseListener {
        void onReleased(EdrRecognizer recognizer);
    }

    public interface RecognitionListener {
        /** A result; the last one of a recognition is at its end and holds no choices. */
        void onResult(EdrResult result);

        void onError(int errorCode);
    }

    public interface RebuildListener {
        /** The vocabulary is built in (null when it was cleared). */
        void onComplete(UserVocabulary userVocabulary);

        void onError(int errorCode);
    }

    public interface AwakeStateListener {
        void onComplete(boolean awake);

        void onError(int errorCode);
    }

    public interface ProfileListener {
        void onComplete();

        void onError(int errorCode);
    }
}
