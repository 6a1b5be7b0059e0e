package com.motorola.audiomonitor;

import android.content.Context;
import android.util.Log;

import stubs.SaidWords;
import stubs.Voice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the binding of the phone's phrase-spotting, enrollment and speaker-verification
 * engine (a native library this host lacks). It hears the words said ({@link SaidWords}) while
 * audio passes through {@link #recognize}: an utterance ends once its speaking time of audio has
 * passed ({@link Voice#speechMs}), is then taken from SaidWords and judged by what the recognizer
 * was built for: an enrollment recorder (built from a Context) takes any utterance and gives its
 * pronunciation; a spotter built with a search model listens for the words of that model; one
 * configured with a grammar word list gives the word that matches best. Enrollment writes the
 * enrolled words, as text, into every model file it makes, and a search model is read back the
 * same way. Speaker verification scores how well the words match: the stand-in has no voices to
 * tell apart. Audio handed over whole that was heard last is heard again with the same words.
 */
public class GenericRecognizer {
    private static final String TAG = "GenericRecognizer";

    private static String lastHeard;
    private static short[] lastHeardAudio;

    private final String phrase;
    private boolean udt = false;
    private String[] grammar;

    private long audioMs = 0;
    private String utterance;
    private long utteranceStartMs;
    private final List<ProtectedByteBuffer> utteranceAudio = new ArrayList<ProtectedByteBuffer>();

    private String lastWords;
    private ByteBuffer lastAudio;
    private float[] lastPhraseTime;

    public GenericRecognizer(Context context) {
        phrase = null;
    }

    public GenericRecognizer(String acousticPath, String ltsPath, String searchPath) {
        phrase = readWords(searchPath);
    }

    public synchronized void configure(RecognizerConfig config) {
        grammar = config.getWords();
    }

    public synchronized void recordingInitUdt(Context context, RecognizerConfig config) {
        udt = true;
    }

    public synchronized void reset() {
        audioMs = 0;
        utterance = null;
        utteranceAudio.clear();
        lastWords = null;
        lastAudio = null;
        lastPhraseTime = null;
    }

    public synchronized void cleanUp() {
        reset();
    }

    public synchronized RecognitionStatus recognize(ProtectedByteBuffer buffer) {
        long ms = durationMs(buffer);
        audioMs += ms;
        short[] samples = buffer.getShortArray();
        synchronized (GenericRecognizer.class) {
            if (lastHeard != null && Arrays.equals(samples, lastHeardAudio)) {
                heard(lastHeard, Arrays.asList(buffer), audioMs - ms);
                return RecognitionStatus.RECOGNIZED;
            }
        }
        String said = SaidWords.peek();
        if (said == null) {
            utterance = null;
            return RecognitionStatus.NONE;
        }
        if (!said.equals(utterance)) {
            utterance = said;
            utteranceStartMs = audioMs - ms;
            utteranceAudio.clear();
        }
        utteranceAudio.add(buffer);
        if (audioMs - utteranceStartMs < Voice.speechMs(said)) {
            return RecognitionStatus.NONE;
        }
        SaidWords.poll();
        heard(said, utteranceAudio, utteranceStartMs);
        utterance = null;
        utteranceAudio.clear();
        return RecognitionStatus.RECOGNIZED;
    }

    public synchronized int getRecognizedWords(float threshold, float[] scores, String[] words) {
        if (lastWords == null) {
            return 0;
        }
        String result = null;
        float score = 0f;
        if (phrase != null) {
            result = phrase;
            score = 1000f * Voice.match(lastWords, phrase);
        } else if (grammar != null) {
            for (String word : grammar) {
                float s = 1000f * Voice.match(lastWords, word);
                if (s > score) {
                    score = s;
                    result = word;
                }
            }
        } else if (udt) {
            result = Voice.pronunciation(lastWords);
            score = 1000f;
        }
        if (result == null || score <= 0f || score <= threshold) {
            return 0;
        }
        if (scores != null && scores.length > 0) {
            scores[0] = score;
        }
        if (words != null && words.length > 0) {
            words[0] = result;
        }
        return 1;
    }

    /**
     * Feedback bits on a recording: 0x1 for no audio, 0x40 for clipping on more than 1 percent
     * of the samples.
     */
    public int checkRecording(ByteBuffer audio) {
        short[] samples = shorts(audio);
        if (samples.length == 0) {
            return 0x1;
        }
        return clipping(samples) > 0.01f ? 0x40 : 0;
    }

    public synchronized ByteBuffer getLastAudio() {
        return lastAudio;
    }

    public synchronized float getLastClip() {
        return lastAudio == null ? 0f : clipping(shorts(lastAudio));
    }

    public synchronized float[] getLastPhraseTime() {
        return lastPhraseTime;
    }

    public synchronized float verifyUdt() {
        return (lastWords == null || phrase == null) ? 0f : Voice.match(lastWords, phrase);
    }

    public boolean enrollCompleteSpeaker(UdtEnrollInfo[] infos, String phraseName,
            String antiSpeakerPath, String acousticTmp, String searchTmp, String format,
            String binAcoustic, String binSearch, UdtEnrollResult result) {
        return completeEnrollment(infos, result, acousticTmp, searchTmp, binAcoustic, binSearch);
    }

    public boolean enrollCompleteUdt(UdtEnrollInfo[] infos, String acousticPath,
            String phonemeSearchPath, String antiSpeakerPath, String acousticTmp, String searchTmp,
            String format, String binAcoustic, String binSearch, UdtEnrollResult result,
            RecognizerConfig config) {
        return completeEnrollment(infos, result, acousticTmp, searchTmp, binAcoustic, binSearch);
    }

    /**
     * The enrolled words are those most samples hold; the phrase quality is their share of the
     * samples, and below one half the samples are reported as poor (0x100).
     */
    private boolean completeEnrollment(UdtEnrollInfo[] infos, UdtEnrollResult result,
            String... paths) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        String enrolled = null;
        for (UdtEnrollInfo info : infos) {
            String words = Voice.words(info.pronun);
            Integer n = counts.get(words);
            counts.put(words, n == null ? 1 : n + 1);
            if (enrolled == null || counts.get(words) > counts.get(enrolled)) {
                enrolled = words;
            }
        }
        if (enrolled == null || enrolled.isEmpty()) {
            return false;
        }
        result.phraseQuality = (float) counts.get(enrolled) / infos.length;
        result.globalFeedback = result.phraseQuality < 0.5f ? 0x100 : 0;
        byte[] text = (enrolled + "\n").getBytes(StandardCharsets.UTF_8);
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(text);
            } catch (IOException e) {
                Log.e(TAG, "Failed to write model " + path + ": " + e);
                return false;
            }
        }
        Log.i(TAG, "enrolled \"" + enrolled + "\", quality=" + result.phraseQuality);
        return true;
    }

    private void heard(String words, List<ProtectedByteBuffer> buffers, long startMs) {
        int bytes = 0;
        for (ProtectedByteBuffer b : buffers) {
            bytes += b.capacity();
        }
        ByteBuffer audio = ByteBuffer.allocateDirect(bytes).order(ByteOrder.LITTLE_ENDIAN);
        for (ProtectedByteBuffer b : buffers) {
            for (short s : b.getShortArray()) {
                audio.putShort(s);
            }
        }
        audio.rewind();
        lastWords = words;
        lastAudio = audio;
        lastPhraseTime = new float[] {startMs, audioMs};
        synchronized (GenericRecognizer.class) {
            lastHeard = words;
            lastHeardAudio = shorts(audio);
        }
        Log.i(TAG, "heard \"" + words + "\"");
    }

    private static long durationMs(ProtectedByteBuffer buffer) {
        int rate = buffer.getSampleRate();
        if (rate < 8000 || rate > 48000) {
            rate = 16000;
        }
        return buffer.capacity() * 1000L / (2L * rate);
    }

    private static short[] shorts(ByteBuffer audio) {
        ByteBuffer view = audio.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        view.clear();
        short[] samples = new short[view.capacity() / 2];
        view.asShortBuffer().get(samples);
        return samples;
    }

    private static float clipping(short[] samples) {
        int clipped = 0;
        for (short s : samples) {
            if (s == Short.MAX_VALUE || s == Short.MIN_VALUE) {
                clipped++;
            }
        }
        return samples.length == 0 ? 0f : (float) clipped / samples.length;
    }

    private static String readWords(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            String words = Voice.normalize(
                    new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            return words.isEmpty() ? null : words;
        } catch (IOException e) {
            Log.e(TAG, "Failed to read model " + path + ": " + e);
            return null;
        }
    }

    /** One accepted enrollment sample: its pronunciation and audio. */
    public static class UdtEnrollInfo {
        final String pronun;
        private final ByteBuffer audio;

        public UdtEnrollInfo(String pronun, ByteBuffer audio) {
            this.pronun = pronun;
            this.audio = audio;
        }

        public ByteBuffer getAudio() {
            return audio;
        }
    }

    /** What completing an enrollment found. */
    public static class UdtEnrollResult {
        float phraseQuality;
        int globalFeedback;

        public float getPhraseQuality() {
            return phraseQuality;
        }

        public int getGlobalFeedback() {
            return globalFeedback;
        }
    }
}
