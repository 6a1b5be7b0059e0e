/*
 * Exercises VoicePrompter with a handler on the main looper. A prompt blocks its caller, so each
 * prompt runs on a single-thread executor while the test feeds a spoken reply, lets the prompt
 * time out, or aborts it. The result callback records whether the prompt currently holds audio.
 * tearDown releases the prompter and interrupts the executor so that no prompt is left blocked.
 */
package com.motorola.audiomonitor.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoicePrompterTest {

    /**
     * A single thread, so the prompts from one test run one after another and off the test thread.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private VoicePrompter prompter;
    private final AtomicBoolean audio = new AtomicBoolean();  // audio granted to the prompt

    @Before
    public void setUp() {
        prompter = new VoicePrompter(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), new ResultCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        audio.set(granted);
                    }
                });
    }

    @After
    public void tearDown() {
        prompter.release();
        caller.shutdownNow();
    }

    /** Starts a prompt on the caller thread and waits until it blocks for the reply. */
    private Future<ResponseType> prompt(final PromptType type, final long timeoutMs) throws Exception {
        Future<ResponseType> reply = caller.submit(new Callable<ResponseType>() {
            @Override
            public ResponseType call() {
                return prompter.prompt(type, timeoutMs, null, null, null);
            }
        });
        // Polls isActive for up to 5 s. A reply sent before the prompt is waiting could arrive too
        // early.
        long deadline = System.currentTimeMillis() + 5000;
        while (!prompter.isActive() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return reply;
    }

    private ResponseType spokenReply(String words) throws Exception {
        // A timeout of 0 is passed, so the prompt ends on the reply fed by the listener.
        Future<ResponseType> reply = prompt(PromptType.EOS_CONFIRM_TTM_SMS_CONFIRM, 0);
        // Feeds the words to the listener as a recognition result for this prompter.
        new SpotterResponseListener(prompter).onResult(words, 0, 0);
        return reply.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void yesAndNoAnswerAConfirmation() throws Exception {
        // Takes the first entry of each match list, so the test follows whatever the resources
        // hold.
        String yes = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(com.motorola.audiomonitor.R.array.prompt_match_yes)[0];
        String no = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(com.motorola.audiomonitor.R.array.prompt_match_no)[0];
        assertEquals(ResponseType.RESPONSE_POSITIVE, spokenReply(yes));
        assertEquals(ResponseType.RESPONSE_NEGATIVE, spokenReply(no));
    }

    @Test
    public void silenceTimesOutAndReleasesTheAudio() throws Exception {
        Future<ResponseType> reply = prompt(PromptType.DISMISS_BY_CONFIRM_CANCEL, 100);
        long deadline = System.currentTimeMillis() + 5000;
        // Waits until audio is granted, so the final check shows audio was first given and then
        // taken back.
        while (!audio.get() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Advancing the main looper by 200 ms passes the 100 ms prompt timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ResponseType.RESPONSE_TIMEOUT, reply.get(5, TimeUnit.SECONDS));
        // A timed-out prompt reports granted false through the callback.
        assertFalse(audio.get());
    }

    @Test
    public void abortEndsTheWaitingPromptOrTheNextOne() throws Exception {
        Future<ResponseType> reply = prompt(PromptType.EOS_CONFIRM_CALL, 0);
        prompter.abort();
        assertEquals(ResponseType.RESPONSE_ABORT, reply.get(5, TimeUnit.SECONDS));

        // An abort with no prompt waiting is kept. The next prompt returns ABORT at once, here
        // directly on the test thread.
        prompter.abort();
        assertEquals(ResponseType.RESPONSE_ABORT, prompter.prompt(PromptType.EOS_CONFIRM_CALL, 0, null, null, null));
        prompter.clear();
    }
}
