package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the audio DSP and its native client libraries (adspd, adspd-jni) behind
 * AudioDspControl. Every command is answered through the same callbacks the native client makes.
 * Model files are read as the enrollment stand-in writes them: the language model holds the words
 * of the trigger phrase. A model file that cannot be opened fails its load at once, as the native
 * call does. While recognition runs, the DSP listens to the words said ({@link SaidWords}): each
 * utterance is heard to its end (its speaking time, in real time); the trigger phrase is taken,
 * fires the recognized callback and ends recognition. Other speech is left to whoever records it
 * (a headset session's recognizer); when no session's end-of-speech detector hears it and nobody
 * has taken it by the time a recorder would have heard it to its end, it has passed. The DSP hears
 * no noise: its estimates report silence, and all its listening time is spent in the first noise
 * mode.
 */
@Implements(className = "com.motorola.audiomonitor.service.AudioDspControl")
public class ShadowAudioDspControl {
    static final String version = "stand-in";

    @RealObject
    private Object dsp;

    private String triggerPhrase;
    private volatile Thread listener;
    private long listeningMs = 0;

    @Implementation
    protected void nativeInit() {
    }

    @Implementation
    protected void nativeDestroy() {
        stopListening();
    }

    @Implementation
    protected int nativeConnect() {
        return 0;
    }

    @Implementation
    protected void nativeDisconnect() {
        stopListening();
    }

    @Implementation
    protected int nativeLoadFirmware() {
        respond("handleFirmwareLoaded", 0);
        return 0;
    }

    @Implementation
    protected int nativeLoadAcousticModel(String file) {
        if (!new File(file).isFile()) {
            return 1;
        }
        respond("handleAcousticModelLoaded", 0);
        return 0;
    }

    @Implementation
    protected int nativeLoadLanguageModel(String file) {
        if (!new File(file).isFile()) {
            return 1;
        }
        String phrase = readWords(file);
        if (phrase != null) {
            triggerPhrase = phrase;
        }
        respond("handleLanguageModelLoaded", phrase != null ? 0 : 1);
        return 0;
    }

    @Implementation
    protected int nativeEventLogCtrl(int start) {
        respond("handleEventLogCtrl", 0);
        return 0;
    }

    @Implementation
    protected int nativeAudioLogCtrl(int start) {
        respond("handleAudioLogCtrl", 0);
        return 0;
    }

    @Implementation
    protected int nativeAudioBufCtrl(int milliseconds) {
        respond("handleAudioBufCtrl", 0);
        return 0;
    }

    @Implementation
    protected int nativeDockState(int docked) {
        respond("handleDockState", 0);
        return 0;
    }

    /**
     * start: 1 starts recognition, 0 stops it, 2 and 3 start and stop pass-through.
     */
    @Implementation
    protected int nativeRecognitionCtrl(int start, int frames) {
        if (start == 1) {
            startListening();
        } else if (start == 0) {
            stopListening();
        }
        respond("handleRecognitionCtrl", 0);
        return 0;
    }

    @Implementation
    protected int nativeModeTimes() {
        int[] times = new int[5];
        synchronized (this) {
            times[0] = (int) (listeningMs / 1000);
        }
        respond("handleModeTimes", 0, times);
        return 0;
    }

    @Implementation
    protected int nativeDspVersion() {
        respond("handleDspVersion", 0, version);
        return 0;
    }

    @Implementation
    protected int nativeGetNoiseEstimate(int milliseconds) {
        respond("handleNoiseEstimateComplete", 0, 0, 0, new short[] {0, 0, 0});
        return 0;
    }

    @Implementation
    protected int nativeRequestAudioDelay(int type) {
        respond("handleAudioDelayResponse", 0, 0);
        return 0;
    }

    private synchronized void startListening() {
        if (listener == null) {
            listener = new Thread(new Listening(), "DspStandIn");
            listener.setDaemon(true);
            listener.start();
        }
    }

    private void stopListening() {
        Thread thread;
        synchronized (this) {
            thread = listener;
            listener = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Answers as the native client does, through one of the control's handle methods. */
    private void respond(String handler, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            Class<?> type = arg instanceof Integer ? int.class : arg.getClass();
            params[i] = new ClassParameter(type, arg);
        }
        ReflectionHelpers.callInstanceMethod(dsp, handler, params);
    }

    private static String readWords(String file) {
        try {
            String words = Voice.normalize(new String(Files.readAllBytes(new File(file).toPath()),
                    StandardCharsets.UTF_8));
            return words.isEmpty() ? null : words;
        } catch (IOException e) {
            return null;
        }
    }

    /** Hears the utterances said while recognition runs. */
    private class Listening implements Runnable {
        @Override
        public void run() {
            long since = System.currentTimeMillis();
            try {
                while (listener == Thread.currentThread()) {
                    String said = SaidWords.peek();
                    if (said == null) {
                        Thread.sleep(20);
                        continue;
                    }
                    Thread.sleep(Voice.speechMs(said));
                    if (SaidWords.peek() != said || listener != Thread.currentThread()) {
                        continue;
                    }
                    if (Voice.normalize(said).equals(triggerPhrase)) {
                        SaidWords.poll();
                        synchronized (ShadowAudioDspControl.this) {
                            listener = null;
                        }
                        respond("handleKeyPhraseRecognized");
                        continue;
                    }
                    Thread.sleep(Voice.speechMs(said) + Voice.hangoverMs);
                    synchronized (SaidWords.class) {
                        if (SaidWords.peek() == said && !ShadowEndOfSpeechDetector.hears(said)) {
                            SaidWords.poll();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // recognition stopped
            } finally {
                synchronized (ShadowAudioDspControl.this) {
                    listeningMs += System.currentTimeMillis() - since;
                }
            }
        }
    }
}
