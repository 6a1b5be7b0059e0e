/*
 * Exercises DspController against an AudioDspControl whose words are fed through SaidWords, and
 * observes it only through the Events listener. Each test writes a language model file that holds
 * the words to listen for and initializes the controller with it. It then waits for state events
 * named category.label, such as connected.armed. startRecognition arms the controller,
 * stopRecognition brings it back to idle, and a phrase said that matches the model raises a
 * recognition. SaidWords is cleared before and after each test, and tearDown shuts down any
 * controller a test leaves set.
 */
package com.motorola.audiomonitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.SaidWords;

/**
 * The DSP controller's state handlers, driven through the DSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DspControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private DspController controller;

    @Before
    public void setUp() {
        SaidWords.clear();
    }

    @After
    public void tearDown() {
        SaidWords.clear();
        if (controller != null) {
            controller.shutdown();
        }
    }

    @Test
    public void triggerPhraseEndsRecognitionOtherWordsDoNot() throws Exception {
        start(model("hello phone"));
        controller.startRecognition(true);
        events.await("connected.armed");

        // Two phrases are queued: "good morning" is not in the model, so only the trigger is
        // recognized, exactly once. The controller then returns to idle with the queue empty,
        // which shows that both phrases were consumed.
        SaidWords.say("good morning", "hello phone");
        events.await("recognized");
        events.await("connected.idle");
        assertEquals(1, events.recognized);
        assertEquals(null, SaidWords.peek());
    }

    @Test
    public void modelLoadWhileArmedWaitsForIdle() throws Exception {
        start(model("hello phone"));
        controller.startRecognition(true);
        events.await("connected.armed");

        // The new model is set in the config and queued with code 204 while the controller is
        // armed. It takes effect only after a stop to idle and a re-arm, shown by "hey there" then
        // being recognized.
        controller.config.languageModel = model("hey there");
        controller.addRequest(204, 0, 0, controller.config.languageModel);
        controller.stopRecognition();
        events.await("connected.idle");
        controller.startRecognition(true);
        events.await("connected.armed");

        SaidWords.say("hey there");
        events.await("recognized");
    }

    @Test
    public void failedConfigurationRetriesThenWaitsOnProbation() throws Exception {
        AudioMonitorSettings settings = new AudioMonitorSettings();
        // A model that holds no words: the DSP reports the load failed.
        settings.languageModel = model("");
        // The empty model fails to load, so the controller retries twice, reports retry and then
        // probation, and ends with retryCount 2 and refusing to start recognition.
        settings.connectionMaxRetries = 2;
        settings.connectionRetryTimeout = 10;
        start(settings);

        events.await("disconnected.retry");
        events.await("disconnected.probation");
        assertEquals(2, controller.retryCount);
        assertFalse(controller.startRecognition(false));
        // On probation the failed load is still the current request, which a disable would
        // wait behind; the controller is released without one.
        controller.release();
        controller = null;
    }

    /**
     * Blocks until connected.idle, so each test starts from a loaded model.
     */
    private void start(String languageModel) throws InterruptedException {
        AudioMonitorSettings settings = new AudioMonitorSettings();
        settings.languageModel = languageModel;
        start(settings);
        events.await("connected.idle");
    }

    private void start(AudioMonitorSettings settings) {
        controller = new DspController();
        controller.addListener(events);
        // The listener is added before initialize, so no state event that initialize reports can
        // be missed.
        controller.initialize(context, settings, new AudioDspControl());
    }

    private String model(String words) throws IOException {
        // Each call creates a new temp file in the app's files directory whose UTF-8 bytes are the
        // words; an empty string gives an empty file.
        File file = File.createTempFile("search", ".bin", context.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(words.getBytes("UTF-8"));
        }
        return file.getPath();
    }

    /** What the controller reports, in order: states as name.label, and recognitions. */
    private static class Events implements AudioEventListener {
        /**
         * A thread-safe queue, so events reported on any thread can be polled by await; recognized
         * is volatile for the same reason.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        volatile int recognized = 0;

        @Override
        public void onNamedEvent(String category, String name) {
            queue.add(category + "." + name);
        }

        @Override
        public void onDelayReported(int delay) {
        }

        @Override
        public void onAudioBuffer(int type, int value, short[] buffer) {
        }

        @Override
        public void onCompleted() {
            recognized++;
            queue.add("recognized");
        }

        /**
         * Waits for the event, skipping those before it. The looper clock is moved on with real
         * time, so delayed messages come due.
         */
        void await(String event) throws InterruptedException {
            // The deadline is ten seconds of wall-clock time.
            long end = System.currentTimeMillis() + 10000;
            String next;
            do {
                // Each turn advances the main looper 10 ms and polls for 10 ms, so delayed
                // messages fall due as real time passes. Events that don't match are dropped, so
                // awaiting an event that has already been consumed times out, and events must be
                // awaited in the order they occur.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                next = queue.poll(10, TimeUnit.MILLISECONDS);
                if (next == null && System.currentTimeMillis() > end) {
                    throw new AssertionError("no " + event);
                }
            } while (next == null || !next.equals(event));
        }
    }
}
