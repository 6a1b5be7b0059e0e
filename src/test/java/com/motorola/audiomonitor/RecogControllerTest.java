package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.motorola.audiomonitor.actions.utils.SpeechPlayer;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.service.AudioDspControl;
import com.motorola.audiomonitor.service.AudioMonitorSettings;
import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import recognizer.LanguageMap;
import stubs.SaidWords;

/**
 * The voice-command session's state changes, from the DSP trigger on, with the DSP, the
 * end-of-speech detector and the microphone stood in for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecogControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DspController dsp;
    private RecogController controller;

    @Before
    public void setUp() throws IOException {
        SaidWords.clear();
        AppConfig.shortTimeoutMs = 1500;
        // What the application sets up at start.
        AppConfig.modelPath = context.getFilesDir() + "/";
        LanguageMap.registerLanguages();
        SpeechPlayer.init(context);
        TonePlayer.init(context);
        AovUtils.initSpeechEngine(context, false);
        // The microphone delivers silence in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        AudioMonitorSettings settings = new AudioMonitorSettings();
        settings.languageModel = model("hello moto");
        dsp = new DspController();
        dsp.initialize(context, settings, new AudioDspControl());
        controller = new RecogController(context, dsp);
        controller.onActivate();
        waitForDsp("armed");
    }

    @After
    public void tearDown() {
        SaidWords.clear();
        controller.onDeactivate();
        dsp.shutdown();
        ShadowAudioRecord.clearSource();
        AppConfig.shortTimeoutMs = 15000L;
    }

    @Test
    public void silenceAfterTheTriggerTimesOutBackToListening() {
        SaidWords.say("hello moto");
        waitFor(RecogState.SPEECH_DETECT);
        waitFor(RecogState.PHRASE_DETECT);
        waitForDsp("armed");
    }

    @Test
    public void speechIsHandedOnAndTheActionEndsTheSession() {
        SaidWords.say("hello moto", "help");
        waitFor(RecogState.ACTION_PROGRESS);
        waitFor(RecogState.PHRASE_DETECT);
        waitForDsp("armed");
    }

    @Test
    public void userCancelEndsTheSession() {
        SaidWords.say("hello moto");
        waitFor(RecogState.SPEECH_DETECT);
        controller.onReady();
        waitFor(RecogState.PHRASE_DETECT);
        waitForDsp("armed");
    }

    @Test
    public void callsRefuseTriggersAndEndTheSession() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        SaidWords.say("hello moto");
        waitUntil("trigger heard", () -> SaidWords.peek() == null);
        idleFor(500);
        waitForDsp("armed");
        assertEquals(RecogState.PHRASE_DETECT, controller.state);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        SaidWords.say("hello moto");
        waitFor(RecogState.SPEECH_DETECT);
        // an incoming call ends the session
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(RecogState.PHRASE_DETECT);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    private void waitFor(RecogState state) {
        waitUntil(state.toString(), () -> controller.state == state);
    }

    private void waitForDsp(String substate) {
        waitUntil("dsp " + substate, () -> substate.equals(dsp.getSubstateName()));
    }

    private void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitUntil("time", () -> System.currentTimeMillis() >= end);
    }

    private void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never reached " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String model(String words) throws IOException {
        File file = File.createTempFile("search", ".bin", context.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(words.getBytes("UTF-8"));
        }
        return file.getPath();
    }
}
