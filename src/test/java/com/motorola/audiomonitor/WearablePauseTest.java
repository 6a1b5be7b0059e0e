/*
 * Sends the pause and resume hotword broadcasts a wearable app sends, each to the app's own
 * package and carrying a PendingIntent whose creator package is set on its shadow. A pause naming
 * another package is expected to have no effect, while the wearable package's pause makes a spoken
 * trigger leave the session in PHRASE_DETECT with stats_triggers still 0. After the resume, the
 * same phrase must open a session and count once.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SaidWords;

/**
 * A wearable pauses the phone's trigger (xclock/XClockTrigger, verified through
 * app/mimenia/intent) and resumes it; a pause from any other app is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class WearablePauseTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void wearablePauseIgnoresTheTriggerUntilResumed() {
        MonitorService monitor = phone.listening();
        RecogController session = (RecogController) monitor.recognizer;

        // Another app cannot pause the trigger.
        hotword("PAUSE", "com.example.other");
        // This pause comes from the wearable package and should take effect.
        hotword("PAUSE", "com.google.android.wearable.app");
        phone.say("hello phone");
        // Waits for the words to be consumed, idles another 1000 so late handling would show, then
        // waits for listening.
        phone.waitUntil("trigger heard", () -> SaidWords.peek() == null);
        phone.idle(1000);
        phone.listening();
        assertEquals(RecogState.PHRASE_DETECT, session.state);
        // A zero counter shows the paused trigger was not counted.
        assertEquals(0, AovUtils.getLongPref(phone.app, "stats_triggers", 0));

        hotword("RESUME", "com.google.android.wearable.app");
        phone.say("hello phone");
        phone.waitUntil("trigger taken", () -> session.state != RecogState.PHRASE_DETECT);
        // After the resume the trigger is counted exactly once.
        assertEquals(1, AovUtils.getLongPref(phone.app, "stats_triggers", 0));
    }

    /** The wearable app's hotword broadcast, carrying a PendingIntent that names its sender. */
    private void hotword(String what, String sender) {
        // Only the creator package set on its shadow matters; the request code and empty intent
        // carry nothing.
        PendingIntent token = PendingIntent.getBroadcast(phone.app, 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE);
        shadowOf(token).setCreatorPackage(sender);
        // The action name differs only by PAUSE or RESUME, and the same extra key carries the
        // token both times; setPackage limits delivery to the app.
        phone.app.sendBroadcast(new Intent("com.google.android.googlequicksearchbox.action."
                + what + "_HOTWORD_FIRST_PARTY")
                .setPackage(phone.app.getPackageName())
                .putExtra("com.google.android.googlequicksearchbox.extra.PAUSE_HOTWORD_PENDING_INTENT_KEY",
                        token));
        // Lets the receiver run before the next step.
        phone.idle(100);
    }
}
