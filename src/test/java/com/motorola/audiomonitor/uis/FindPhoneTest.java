/*
 * Drives the Phone harness through a trained phrase, always-on voice and boot, says the trigger
 * and "find my phone", and builds the speak-now and find screens from the intents the app
 * launches. findMyPhone checks the ringing video plays on the alarm stream at maximum volume and
 * that the voice session has returned to phrase detection. One test then feeds linear-acceleration
 * events until the screen finishes; the other lets two minutes pass. Created media players are
 * captured through a create listener, and the recognizer's state is read by reflection for the
 * waits.
 */
package com.motorola.audiomonitor.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.motorola.audiomonitor.MonitorService;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Find my phone: after "find my phone" the phone rings (its video on the alarm stream at
 * full volume) until it is shaken, then puts the volume back; left alone, it gives up in time.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {

    private Phone phone;
    private Object session;
    private AudioManager audio;
    private Sensor motion;
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        audio = phone.app.getSystemService(AudioManager.class);
        // Alarm volume starts at 2 so each test can check it returns to exactly 2 after ringing at
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        // A linear acceleration sensor is added to the SensorManager so the screen has a sensor to
        // listen to.
        motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(phone.app.getSystemService(SensorManager.class)).addSensor(motion);
        // The phone can play the app's ringing video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone.app,
                Uri.parse("android.resource://" + phone.app.getPackageName() + "/" + R.raw.find_me)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Each new player's shadow is appended in creation order; the tests read the first one as
        // the ringing player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MonitorService monitor = phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot()
                .listening();
        // The service's private recognizer object, whose state field state() reads.
        session = ReflectionHelpers.getField(monitor, "recognizer");
    }

    @After
    public void tearDown() {
        // Cleared so players made by later tests are not added to this test's list.
        ShadowMediaPlayer.setCreateListener(null);
        phone.shutdown();
    }

    @Test
    public void itRingsUntilShakenThenPutsTheVolumeBack() {
        ActivityController<FindActivity> ringing = findMyPhone();

        // Picked up: the phone is shaken.
        send(0f);
        // A still reading, 1100 ms of simulated time, then 6 on each axis; these events alone must
        // end the ringing.
        phone.idle(1100);
        send(6f);
        phone.waitUntil("stopped ringing", () -> ringing.get().isFinishing());
        // After shaking, the alarm volume is back to the 2 set in setUp and the first player has
        // been released.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void leftAloneItGivesUpAndPutsTheVolumeBack() {
        ActivityController<FindActivity> ringing = findMyPhone();
        // Two minutes pass with no sensor event, long enough for the screen to give up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(ringing.get().isFinishing());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /** "find my phone" said in a session: the find screen comes up and rings. */
    private ActivityController<FindActivity> findMyPhone() {
        phone.say("hello phone", "find my phone");
        Intent speakNow = phone.nextActivity("speak-now screen");
        assertEquals(AOVActivity.class.getName(), speakNow.getComponent().getClassName());
        // The speak-now screen is built only once the session is listening for a command.
        phone.waitUntil("listening for a command", () -> state().equals("SPEECH_DETECT"));
        Robolectric.buildActivity(AOVActivity.class, speakNow).setup();

        Intent find = phone.nextActivity("find screen");
        assertEquals(FindActivity.class.getName(), find.getComponent().getClassName());
        ActivityController<FindActivity> screen = Robolectric.buildActivity(FindActivity.class, find)
                .setup();
        // The window system gives the video its surface.
        MediaView video = screen.get().findViewById(R.id.media_view);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told about one by hand.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        phone.waitUntil("ringing", () -> !players.isEmpty() && players.get(0).isReallyPlaying());
        assertEquals(AudioManager.STREAM_ALARM, players.get(0).getTheAudioStreamType());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Waits for the session to fall back to phrase detection, so both tests start their checks
        // with the voice session over.
        phone.waitUntil("session over", () -> state().equals("PHRASE_DETECT"));
        return screen;
    }

    private void send(float acceleration) {
        // The same value is sent on all three axes.
        shadowOf(phone.app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(motion,
                        new float[] {acceleration, acceleration, acceleration}).build());
    }

    /** The session's state (RecogController.state). */
    private String state() {
        // String.valueOf gives "null" for an unset field and the name for an enum, so the equals
        // checks in the waits cannot throw.
        return String.valueOf(ReflectionHelpers.<Object>getField(session, "state"));
    }
}
