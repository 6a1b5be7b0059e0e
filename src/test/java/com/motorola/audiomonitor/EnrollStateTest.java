/*
 * Drives an EnrollState over a SessionRecognizer with scripted speech and checks which samples it
 * accepts, when enrollment completes and writes its model, and which error code each feedback
 * value gives. setUp points the model path at the app's files directory and prepares the
 * recognizer. hear then feeds silent buffers to the state and its recognizer until the said words
 * are recognized, and Callback records each status change in events.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.NoiseEstimateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import report.UdtReport;
import stubs.SaidWords;

/**
 * The checks an enrollment sample and a finished enrollment must pass, on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnrollStateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Status changes in arrival order, each as "status errorCode"; cleared at the end of setUp so
     * only the test's own samples are compared.
     */
    private final List<String> events = new ArrayList<String>();
    private EnrollState state;

    @Before
    public void setUp() {
        AppConfig.modelPath = context.getFilesDir() + "/";
        SaidWords.clear();
        SessionRecognizer session = new SessionRecognizer(context, new Callback(), null,
                "customphrase", new UdtReport(), new NoiseEstimateMonitor(context));
        state = new EnrollState(session, new Events(), null);
        // Readiness is queried before the recognizer is prepared; any status either step raises is
        // cleared from events two lines below.
        state.isRecognizerReady();
        state.prepareRecognizer();
        events.clear();
    }

    @After
    public void tearDown() {
        SaidWords.clear();
    }

    @Test
    public void sampleNeedsLengthAndFourToSevenSyllables() {
        assertFalse(hear("hi"));
        assertFalse(hear("good day"));
        assertFalse(hear("one two three four five six seven eight"));
        assertFalse(hear("hello phone"));
        // One status per sample: the three rejected samples report status 2 with three different
        // error codes, and the accepted phrase reports 1 with error 0.
        assertEquals("[2 5, 2 34, 2 35, 1 0]", events.toString());
    }

    @Test
    public void threeSamplesCompleteTheEnrollmentIntoModels() throws Exception {
        // With no samples completeEnrollment returns the nonzero code 21; after three accepted
        // samples it returns 0 and the search model's .tmp file holds the spoken words.
        assertEquals(21, state.completeEnrollment());
        hear("hello phone");
        hear("hello phone");
        hear("hello phone");

        assertEquals(0, state.completeEnrollment());
        String model = new String(Files.readAllBytes(new File(
                AovUtils.getLegacySearchBinPath(context, "customphrase") + ".tmp").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("hello phone", model.trim());
    }

    @Test
    public void feedbackMapsToTheLowestBitsError() {
        assertEquals(0, state.feedbackToError(0));
        assertEquals(3, state.feedbackToError(0x1));
        // 0x24 sets two bits, 0x20 and 0x04, yet maps to a single error code.
        assertEquals(15, state.feedbackToError(0x24));
        assertEquals(28, state.feedbackToError(0x200));
        assertEquals(11, state.feedbackToError(0x400));
    }

    /**
     * The user says the words; 20 ms buffers of audio pass until the engine has heard them.
     * Returns whether the state keeps listening.
     */
    private boolean hear(String words) {
        SaidWords.say(words);
        RecognitionStatus status = RecognitionStatus.NONE;
        // Up to 500 buffers, 10 s of audio, before the assertion below fails; the state sees each
        // buffer before the recognizer scores it.
        for (int i = 0; i < 500 && status != RecognitionStatus.RECOGNIZED; i++) {
            // 640 bytes of 16-bit samples at 16000 Hz is 20 ms.
            ProtectedByteBuffer buffer = new ProtectedByteBuffer(new byte[640], 16000);
            state.onAudio(buffer);
            status = state.recognizer.recognize(buffer);
        }
        assertEquals(RecognitionStatus.RECOGNIZED, status);
        boolean keepListening = state.shouldContinue();
        // Reset after reading shouldContinue, so the next hear starts recognition fresh.
        state.recognizer.reset();
        return keepListening;
    }

    private class Callback implements EnrollmentCallback {
        @Override
        public void onStatusChanged(int status, int errorCode) {
            events.add(status + " " + errorCode);
        }

        @Override
        public void onProgress(int percentage) {
        }

        @Override
        public void onReset() {
        }

        @Override
        public int getState() {
            return 0;
        }
    }

    private static class Events implements RecogEvents {
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }
    }
}
