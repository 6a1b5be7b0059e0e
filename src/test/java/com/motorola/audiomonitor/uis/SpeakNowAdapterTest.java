/*
 * Drives the SpeakNowAdapter singleton with two doubles: Session counts the adapter's onReady
 * calls, and Screen records the levels, states and finishes reported to a registered receiver.
 * setUp binds a fresh adapter to this test's application, and tearDown releases it. The adapter's
 * reports arrive as tasks posted to the main looper, so each check on Screen follows idle(). Timed
 * steps, such as the tone deadline, are reached by moving the main looper's clock forward with
 * idleFor.
 */
package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.voice.actions.CommandResult;
import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.actions.utils.StateCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The session handling between the recognition session and its screen: showing the screen,
 * the tone's deadline, the answers given on screen and the end of the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeakNowAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Session session = new Session();
    private final Screen screen = new Screen();
    private SpeakNowAdapter adapter;

    /** The session side: RecogController's part. */
    static class Session implements ActionListener {
        /**
         * Counts onReady calls, which these tests read as the adapter ending the session; onError
         * is left empty so only that path is counted.
         */
        int cancels;

        @Override
        public void onError() {
        }

        @Override
        public void onReady() {
            cancels++;
        }
    }

    /** A screen attached to the session. */
    static class Screen implements MonitorCallback {
        final List<Integer> levels = new ArrayList<Integer>();
        final List<Integer> states = new ArrayList<Integer>();
        int finished;

        @Override
        public void onFinish() {
            finished++;
        }

        @Override
        public void onLevel(int level) {
            levels.add(level);
        }

        @Override
        public void onResult(CommandResult result) {
        }

        @Override
        public void onStateChanged(int state) {
            states.add(state);
        }

        @Override
        public void onTimeout(int level) {
        }
    }

    /** Ends a session another test left open, so this test's application holds the next one. */
    static void endStaleSession() {
        SpeakNowAdapter stale = SpeakNowAdapter.getInstance();
        if (stale != null) {
            // The callback is cleared before the listeners are released, so any report made while
            // releasing finds no earlier test's screen attached.
            stale.callback = null;
            for (ActionListener listener : SpeakNowAdapter.instances) {
                stale.release(listener);
            }
        }
    }

    @Before
    public void setUp() {
        endStaleSession();
        adapter = SpeakNowAdapter.init(app, session);
    }

    @After
    public void tearDown() {
        // Releasing the session and then running its posted tasks leaves no adapter work queued
        // for the next test.
        adapter.release(session);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProtectedByteBuffer samples(short first) {
        // The four bytes are two little-endian 16-bit samples, the given one and then zero; -1234
        // (0xFB2E) becomes 0x2E, 0xFB, and the level test expects its magnitude 1234 back.
        return new ProtectedByteBuffer(new byte[] {(byte) first, (byte) (first >> 8), 0, 0}, 16000);
    }

    @Test
    public void newSessionLaunchesScreenOnlyWhenNoneIsAttached() {
        final boolean[] closed = new boolean[1];
        assertTrue(SpeakNowAdapter.addListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                closed[0] = true;
            }
        }));

        // With no screen registered, reset starts AOVActivity through the application and
        // completes the listener left from the last session.
        adapter.reset();
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AOVActivity.class.getName(), started.getComponent().getClassName());
        assertTrue("a list left from the last session closes", closed[0]);

        SpeakNowAdapter.registerReceiver(screen);
        adapter.reset();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void levelsAndListeningWaitForTheToneDeadline() {
        SpeakNowAdapter.registerReceiver(screen);

        // After resetDeadline and before any deadline is posted, audio reports only state 5 and no
        // level.
        adapter.resetDeadline();
        adapter.onAudio(samples((short) -1234));
        idle();
        assertEquals("mic off while the tone plays", Integer.valueOf(5), screen.states.get(0));
        assertTrue(screen.levels.isEmpty());

        // Audio that arrives before a 700 ms deadline is still dropped; a level passes only after
        // idleFor has moved the clock by those 700 ms.
        adapter.postDeadline(700);
        adapter.onAudio(samples((short) 300));
        idle();
        assertTrue(screen.levels.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        adapter.onAudio(samples((short) -1234));
        idle();
        assertEquals(1, screen.levels.size());
        assertEquals(Integer.valueOf(1234), screen.levels.get(0));

        // Listening ends once per session.
        adapter.notifyShown();
        // notifyShown followed by onControl must raise state 3 exactly once, counted over every
        // state recorded in the session.
        adapter.onControl();
        idle();
        int stoppedListening = 0;
        for (int state : screen.states) {
            if (state == 3) {
                stoppedListening++;
            }
        }
        assertEquals(1, stoppedListening);
    }

    @Test
    public void touchAnswersOnlyTheShownPrompt() {
        final List<Boolean> answers = new ArrayList<Boolean>();
        PromptDialog dialog = new PromptDialog(app, new VoiceCommand(null, null, null, null, null), 0L);
        dialog.setHandler(new Handler(Looper.getMainLooper()));
        dialog.setCallback(new StateCallback() {
            @Override
            public void onResult(boolean result) {
                answers.add(result);
            }
        });

        // finishResponse reaches a prompt only while it is shown: before show the callback is not
        // called, and after hide the false answer is not delivered.
        SpeakNowAdapter.finishResponse(true);
        assertTrue("no prompt shown yet", answers.isEmpty());

        dialog.show();
        SpeakNowAdapter.finishResponse(true);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertTrue(dialog.isUserResponded());

        dialog.hide();
        SpeakNowAdapter.finishResponse(false);
        assertEquals("a hidden prompt takes no answer", 1, answers.size());
    }

    @Test
    public void userCancelEndsSessionOnceAndSessionEndDetachesScreen() {
        int id = SpeakNowAdapter.registerReceiver(screen);

        // A touch cancel ends the session once: onReady and onFinish each run a single time.
        SpeakNowAdapter.respondNow(false);
        idle();
        assertEquals(1, session.cancels);
        assertEquals(1, screen.finished);

        SpeakNowAdapter.respondIfCurrent(false, id);
        idle();
        assertEquals("the screen leaving afterwards cancels nothing", 1, session.cancels);

        // A new registration gets a different id; after dismiss, responding with it finishes the
        // screen again but leaves the cancel count at one.
        int next = SpeakNowAdapter.registerReceiver(screen);
        assertNotEquals(id, next);
        adapter.dismiss();
        SpeakNowAdapter.respondIfCurrent(false, next);
        idle();
        assertEquals(2, screen.finished);
        assertEquals(1, session.cancels);
    }
}
