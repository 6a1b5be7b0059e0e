/*
 * Checks how TrainingTriggerRecordingActivity redraws itself as enrollment events reach it, and
 * which error screens it shows. Each test builds a real MonitorService, binds its binder to the
 * service's component, opens the screen for a phrase and taps record. Events are then handed
 * straight to the screen's enrollCallback. The main looper is advanced in 20 ms steps so that
 * frame-driven drawing and delayed updates run before the views are read.
 */
package com.motorola.audiomonitor.uis.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The training screen's stages as the monitor service reports enrollment events, and its error
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrainingTriggerRecordingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The mic pulses while a take is recorded; frames come only as time passes.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Frames resume for the test classes that run after this one.
        ShadowChoreographer.setPaused(false);
    }

    /** Runs what is due, frame by frame for a while. */
    private static void idle() {
        // Ten 20 ms steps move the clock 200 ms in all, so work due within that span runs in time
        // order, frame by frame, rather than in one jump.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Opens the screen for the phrase and taps "record", which connects to the monitor service;
     * the service's reports are then given to the screen's listener.
     */
    private TrainingTriggerRecordingActivity startRecording(String phrase) {
        MonitorService service = Robolectric.buildService(MonitorService.class).get();
        // Robolectric answers the activity's bind request for this component with the binder the
        // real service returns, so tapping record connects to an actual MonitorService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorService.class), service.onBind(null));
        Intent intent = new Intent(app, TrainingTriggerRecordingActivity.class).putExtra("selection", phrase);
        TrainingTriggerRecordingActivity screen =
                Robolectric.buildActivity(TrainingTriggerRecordingActivity.class, intent).setup().get();
        screen.findViewById(R.id.training_recording_record).performClick();
        return screen;
    }

    private void event(TrainingTriggerRecordingActivity screen, int event, int data) {
        // Calls the listener directly, as the service would, and then lets the screen draw the
        // result.
        screen.enrollCallback.onEnrollmentEvent(event, data);
        idle();
    }

    private static String text(TrainingTriggerRecordingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String error(int code) {
        // The screen shows the array entry as parsed HTML, so the expected text is stripped the
        // same way; code indexes the array directly.
        return Html.fromHtml(app.getResources().getStringArray(R.array.training_errors)[code]).toString();
    }

    @Test
    public void rejectedTakeShowsItsErrorAndFailedMark() {
        TrainingTriggerRecordingActivity screen = startRecording("hellomoto");
        // Before any event arrives, the button still shows the record label.
        assertEquals(app.getString(R.string.training_record), text(screen, R.id.training_recording_record));

        // Event 0 followed by event 2 with data 10 must leave error 10 on screen, a try-again
        // label and the first take's circle marked as failed.
        event(screen, 0, 0);
        event(screen, 2, 10);

        assertEquals(error(10), text(screen, R.id.recording_information));
        assertEquals(app.getString(R.string.training_strength_try_again),
                text(screen, R.id.training_recording_record));
        assertEquals(R.drawable.vc_circle_training_fail,
                shadowOf(((ImageView) screen.findViewById(R.id.recording_1_icon)).getDrawable())
                        .getCreatedFromResId());
    }

    @Test
    public void abortedTrainingMarksEveryTakeAndOffersLater() {
        TrainingTriggerRecordingActivity screen = startRecording("hellomoto");

        // A single event 5 with data 30 marks all three circles with the error drawable, hides
        // quit and offers to try later.
        event(screen, 5, 30);

        for (int id : new int[] {R.id.recording_1_icon, R.id.recording_2_icon, R.id.recording_3_icon}) {
            assertEquals(R.drawable.vc_circle_training_error,
                    shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(app.getString(R.string.try_later), text(screen, R.id.training_recording_record));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.training_recording_quit).getVisibility());
        assertEquals(error(30), text(screen, R.id.recording_information));
    }
}
