/*
 * Opens screens under Robolectric and checks their texts, timed progress and what a touch does.
 * The speak-now test starts SpeakNowAdapter and GreetingProvider, shows a call prompt for one
 * contact and clicks the result view, releasing everything in a finally block. The error test
 * advances simulated time with pass, which steps the main looper and the loopers of threads
 * started during this test. idle only moves the main looper.
 */
package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.GreetingProvider;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.actions.utils.StateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The new screens open with their layouts, show their texts, and their buttons do what their
 * listeners say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs what is due, frame by frame for a while. */
    private static void idle() {
        // Ten steps of 20 ms give 200 ms of simulated time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The loopers of threads that earlier tests left behind, which this test leaves alone. */
    private final Set<Looper> earlier = new HashSet<Looper>(ShadowLooper.getAllLoopers());

    /**
     * Lets the given time pass on the main looper and, step by step with it, on this test's
     * threads' loopers.
     */
    private void pass(long ms) {
        // Advances in 50 ms steps and rounds up: pass(2500) makes 50 steps, pass(2525) makes 51,
        // that is 2550 ms.
        for (long passed = 0; passed < ms; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (!earlier.contains(looper)) {
                    // Runs the tasks already due on this test's own thread loopers, so background
                    // work keeps pace with the main looper.
                    shadowOf(looper).idle();
                }
            }
        }
        // A final turn of the main looper runs what the background loopers posted to it during the
        // last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionScreenShowsTheCallToConfirmAndTouchConfirmsIt() {
        ActionListener session = new ActionListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onReady() {
            }
        };
        // The mic pulses for as long as the screen is up; frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        // Same order as ActivitiesStartTest.setUp: the stale session is ended before the adapter
        // is started.
        SpeakNowAdapterTest.endStaleSession();
        SpeakNowAdapter adapter = SpeakNowAdapter.init(app, session);
        GreetingProvider.init(app, new Handler(Looper.getMainLooper()));
        try {
            ActivityController<AOVActivity> controller = Robolectric.buildActivity(AOVActivity.class).setup();
            AOVActivity screen = controller.get();
            idle();

            NumberedContact alice = new NumberedContact("Alice Smith", 1, "Alice Smith", 2, "5551234",
                    false, 1f, 1f);
            final List<Boolean> answers = new ArrayList<Boolean>();
            PromptDialog dialog = new PromptDialog(app,
                    new VoiceCommand(null, null, null, Arrays.asList(alice), null), 3400, false, true);
            // The dialog's handler is the main looper, so its timed work runs as the test idles
            // that looper.
            dialog.setHandler(new Handler(Looper.getMainLooper()));
            dialog.setCallback(new StateCallback() {
                @Override
                public void onResult(boolean result) {
                    answers.add(result);
                }
            });
            dialog.show();
            idle();

            TextView name = (TextView) screen.findViewById(R.id.call_item_name);
            assertEquals("Alice Smith", name.getText().toString());
            TextView yes = (TextView) screen.findViewById(R.id.speak_command_yes_prompt);
            assertEquals(View.VISIBLE, yes.getVisibility());
            assertTrue(yes.getText().toString().contains(app.getString(R.string.call_word)));

            // The circle fills over the prompt's timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            int progress = ((ProgressBar) screen.findViewById(R.id.progress)).getProgress();
            // A band of 45 to 55 is allowed instead of one value, since the earlier idle steps
            // also let time pass.
            assertTrue("progress " + progress, progress >= 45 && progress <= 55);

            // Touching the result fragment's view must report exactly one true answer and close
            // the screen.
            screen.getFragmentManager().findFragmentById(R.id.aov_result_frame).getView().performClick();
            assertEquals(Arrays.asList(true), answers);
            assertTrue(screen.isFinishing());
        } finally {
            // Runs even when an assertion fails, so later tests do not inherit the session, the
            // greeting provider or paused frames.
            adapter.release(session);
            // The looper runs after release so work it posts finishes before GreetingProvider is
            // released.
            idle();
            GreetingProvider.getInstance().release();
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void errorScreenShowsItsMessageAndClosesAfterFiveSeconds() {
        Intent intent = new Intent(app, AOVErrorActivity.class).putExtra("message", "No network");
        AOVErrorActivity screen = Robolectric.buildActivity(AOVErrorActivity.class, intent).setup().get();

        assertEquals("No network",
                ((TextView) screen.findViewById(R.id.aov_error_message)).getText().toString());
        // 2500 ms is half of the five seconds, so progress is expected around the middle, between
        // 40 and 60.
        pass(2500);
        int progress = screen.progressView.getProgress();
        assertTrue("progress " + progress, progress >= 40 && progress <= 60);
        assertFalse(screen.isFinishing());
        // 2600 more ms makes 5100 in total, past the five seconds, so the screen must be
        // finishing.
        pass(2600);
        assertTrue(screen.isFinishing());
    }
}
