/*
 * setUp boots with a trained phrase, waits for listening, and keeps the session and DSP controller
 * so the tests can watch their state while phone.say feeds utterances. speakNowScreen waits for
 * the AOVActivity launch and for SPEECH_DETECT, then builds that screen; listeningAgain waits for
 * PHRASE_DETECT together with the DSP's "armed" substate. The tests cover a help command reaching
 * VoiceTips, the silence timeout, leaving the screen, and call states set through the
 * TelephonyManager shadow.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.uis.AOVActivity;
import com.motorola.audiomonitor.uis.VoiceTips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

/**
 * The voice-command session: the trigger phrase said while the monitor listens opens the
 * speak-now screen, the command said next reaches its handler, and the session goes back to
 * listening; silence times out, leaving the screen cancels, and a call keeps triggers out.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {

    private Phone phone;
    /**
     * Kept from setUp so helpers and lambdas can read its state.
     */
    private RecogController session;
    /**
     * Its substate name tells whether the DSP is armed again.
     */
    private DspController dsp;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        MonitorService monitor = phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot()
                .listening();
        session = (RecogController) monitor.recognizer;
        dsp = monitor.audioService;
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void aSaidCommandReachesItsHandlerAndTheSessionGoesBackToListening() {
        // The trigger and the command are queued together, in order.
        phone.say("hello phone", "what can I say");
        ActivityController<AOVActivity> screen = speakNowScreen();

        // The help command is expected to start VoiceTips, after which the speak-now screen must
        // finish.
        Intent tips = phone.nextActivity("help handled");
        assertEquals(VoiceTips.class.getName(), tips.getComponent().getClassName());
        phone.waitUntil("speak-now screen closed", () -> screen.get().isFinishing());
        listeningAgain();
    }

    @Test
    public void silenceTimesOutAndLeavingTheScreenCancels() {
        phone.say("hello phone");
        speakNowScreen();
        // The user says nothing for longer than the session waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.shortTimeoutMs + 1000));
        // The main looper was idled for shortTimeoutMs plus a 1000 ms margin, so the session must
        // have timed out.
        listeningAgain();

        phone.say("hello phone");
        ActivityController<AOVActivity> screen = speakNowScreen();
        // userLeaving acts as the user leaving the screen; the session must go back to listening
        // and start nothing more.
        screen.userLeaving();
        listeningAgain();
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void aCallKeepsTriggersOutAndEndsTheSession() {
        TelephonyManager telephony = phone.app.getSystemService(TelephonyManager.class);
        // Off-hook is set before the trigger: the words get consumed, yet the session stays in
        // PHRASE_DETECT and no screen starts.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.say("hello phone");
        phone.waitUntil("trigger heard", () -> stubs.SaidWords.peek() == null);
        listeningAgain();
        assertEquals(RecogState.PHRASE_DETECT, session.state);
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.say("hello phone");
        speakNowScreen();
        // A ringing call during an open session must end it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        listeningAgain();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** The session listens for a command, its screen up and attached. */
    private ActivityController<AOVActivity> speakNowScreen() {
        // Checks that the launched screen is AOVActivity, waits for command listening, then builds
        // that same intent through setup so the screen is resumed.
        Intent intent = phone.nextActivity("speak-now screen");
        assertEquals(AOVActivity.class.getName(), intent.getComponent().getClassName());
        phone.waitUntil("listening for a command", () -> session.state == RecogState.SPEECH_DETECT);
        return Robolectric.buildActivity(AOVActivity.class, intent).setup();
    }

    private void listeningAgain() {
        // Requires both the session state and the DSP substate before it counts as listening
        // again.
        phone.waitUntil("listening again", () -> session.state == RecogState.PHRASE_DETECT
                && "armed".equals(dsp.getSubstateName()));
    }
}
