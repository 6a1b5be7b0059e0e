/*
 * Runs the whole app on a Phone and follows the monitor service from boot or broadcast to a DSP
 * armed for the trained phrase, then down again. Each test boots with a trained phrase and an
 * always-on setting. It then drives the app with broadcasts and locale changes and reads the
 * monitor status from the sticky AOV_UPDATE broadcast. tearDown has Phone stop the services and
 * reset the app's static state. It also restores the default locale, because changeLocale changes
 * it for the whole process.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.motorola.audiomonitor.uis.SettingSwitchActivity;
import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The app's start and boot, and always-on listening, from the boot broadcast and the
 * state-control broadcasts to a DSP armed for the trained phrase, and back down.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    private Phone phone;
    /**
     * Saved before any test changes the default locale, and restored in tearDown.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.shutdown();
        Locale.setDefault(locale);
    }

    @Test
    public void bootStartsTheMonitorAndLocaleChangesStopAndRestartIt() throws Exception {
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot();
        MonitorService monitor = phone.listening();
        assertTrue(AppConfig.monitorRunning);
        assertEquals(2, phone.monitorStatus());

        // A language the commands are not made for stops the monitor, and remembers why.
        changeLocale(Locale.JAPAN);
        phone.waitUntil("monitor stopped", () -> phone.monitor() == null);
        assertEquals(3, phone.monitorStatus());
        assertTrue(AovUtils.getBooleanPref(phone.app, "force_disabled", false));

        changeLocale(Locale.US);
        // Switching back to a supported language starts a new service instance and clears
        // force_disabled.
        assertTrue(phone.listening() != monitor);
        assertEquals(2, phone.monitorStatus());
        assertFalse(AovUtils.getBooleanPref(phone.app, "force_disabled", true));
    }

    @Test
    public void stateControlStartsRestartsAndStopsTheMonitor() throws Exception {
        phone.trainedPhrase("hello phone").alwaysOnVoice(false).boot();
        // With always-on voice off, boot leaves the monitor unstarted and the status at 0.
        assertNull(phone.monitor());
        assertEquals(0, phone.monitorStatus());
        // With the feature off, a start opens the settings instead.
        broadcast(new Intent("com.motorola.audiomonitor.AOV_STATE_CONTROL")
                .putExtra("NEW_STATUS", "start"));
        Intent settings = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(SettingSwitchActivity.class.getName(), settings.getComponent().getClassName());
        assertNull(phone.monitor());

        phone.alwaysOnVoice(true);
        broadcast(new Intent("com.motorola.audiomonitor.AOV_STATE_CONTROL")
                .putExtra("NEW_STATUS", "start"));
        MonitorService monitor = phone.listening();
        assertEquals(2, phone.monitorStatus());

        // New voice commands restart the recognizer on the same DSP session.
        ModeListener recognizer = monitor.recognizer;
        broadcast(new Intent("com.motorola.audiomonitor.action.VOICE_COMMAND_UPDATE"));
        phone.waitUntil("recognizer restarted", () -> monitor.recognizer != null
                && monitor.recognizer != recognizer);
        assertTrue(phone.listening() == monitor);

        broadcast(new Intent("com.motorola.audiomonitor.AOV_STATE_CONTROL")
                .putExtra("NEW_STATUS", "stop"));
        phone.waitUntil("monitor stopped", () -> phone.monitor() == null);
        // Stopping clears serviceEnabled, drops the audio service and saves monitor_status as
        // false.
        assertFalse(monitor.serviceEnabled);
        assertNull(monitor.audioService);
        assertEquals(3, phone.monitorStatus());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app)
                .getBoolean("monitor_status", true));
    }

    private void broadcast(Intent intent) {
        // Limiting the intent to the app's package lets the implicit action reach the app's own
        // receivers; the idle gives them, and the services they start, time to run.
        phone.app.sendBroadcast(intent.setPackage(phone.app.getPackageName()));
        phone.idle(300);
    }

    /** The system's locale changes, and the application is told. */
    private void changeLocale(Locale newLocale) {
        Locale.setDefault(newLocale);
        // A copy of the current configuration with only the locale changed is what the application
        // receives.
        Configuration config = new Configuration(phone.app.getResources().getConfiguration());
        config.setLocale(newLocale);
        phone.app.onConfigurationChanged(config);
    }
}
