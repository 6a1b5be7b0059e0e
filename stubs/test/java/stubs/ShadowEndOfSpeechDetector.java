package stubs;

import com.motorola.audiomonitor.ProtectedByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native low-power end-of-speech detector (ltnesdet) behind EndOfSpeechDetector.
 * It keeps time by the audio it is given. Speech begins with the first buffer that comes while
 * words are said ({@link SaidWords}, not taken: the recognizer after it hears them); it ends once
 * their speaking time and the detector's hangover of silence have passed. Times are in ms of audio
 * since the last reset.
 */
@Implements(className = "com.motorola.audiomonitor.EndOfSpeechDetector")
public class ShadowEndOfSpeechDetector {
    private static long audioMs;
    private static long speechStart;
    private static long speechEnd;
    private static String utterance;

    @Implementation
    protected static void initNative() {
        reset();
    }

    @Implementation
    protected static synchronized void resetNative() {
        audioMs = 0;
        speechStart = 0;
        speechEnd = 0;
        utterance = null;
    }

    /** Returns 1 at the beginning of speech, 2 at its end, else 0. */
    @Implementation
    protected static synchronized int process(ProtectedByteBuffer buffer, int cmdId) {
        long ms = Audio.durationMs(buffer);
        audioMs += ms;
        if (speechEnd > 0) {
            return 0;
        }
        if (utterance == null) {
            utterance = SaidWords.peek();
            if (utterance == null) {
                return 0;
            }
            speechStart = audioMs - ms;
            return 1;
        }
        if (audioMs - speechStart >= Voice.speechMs(utterance) + Voice.hangoverMs) {
            speechEnd = audioMs;
            return 2;
        }
        return 0;
    }

    /** Whether the detector has heard that utterance since its last reset. */
    static synchronized boolean hears(String said) {
        return utterance == said;
    }

    @Implementation
    protected static synchronized int getSpeechStartTime() {
        return (int) speechStart;
    }

    @Implementation
    protected static synchronized int getSpeechEndTime() {
        return (int) speechEnd;
    }

    @Resetter
    public static void reset() {
        resetNative();
    }
}
