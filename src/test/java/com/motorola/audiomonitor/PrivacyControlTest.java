/*
 * Exercises two receivers on a booted Phone: the privacy broadcast that opts the user out of or
 * back into always-on voice, and the device-management feature control that stores a kill switch.
 * Opt-out is checked by its stored effects and by the phrase no longer starting anything. Those
 * effects are a stopped monitor, a removed phrase, a reset EULA answer and a counted opt-out.
 * Opt-in only clears the flag, and the monitor comes back once the settings screen opens. The kill
 * switch changes only on "1" or "0" for its own feature name.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.audiomonitor.uis.SettingActivity;
import com.motorola.audiomonitor.utils.AovUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The privacy opt-in/opt-out broadcast (actions/utils/PrivacyPrefChangeReceiver) and the
 * device-management kill switch (FeatureControlReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyControlTest {

    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void optOutStopsTheMonitorAndForgetsThePhraseOptInReportsAgain() throws Exception {
        // bindable routes any bind to MonitorService to the running instance, creating one if none
        // runs.
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).bindable(MonitorService.class).boot();
        phone.listening();
        // Set explicitly so the opt-out below can be seen resetting it to unknown.
        AovUtils.putStringPref(phone.app, "eula_confirm", "optin");

        // The privacy settings turn always-on voice off and tell the app.
        MotorolaSettings.putInt(phone.app.getContentResolver(), "privacy_always_on_voice", 0);
        broadcast(new Intent("com.motorola.moto.ACTION_MOTO_STATE_CHANGED").putExtra("opt_in", false));
        phone.waitUntil("monitor stopped", () -> phone.monitor() == null);
        assertEquals(3, phone.monitorStatus());
        assertTrue(AovUtils.getBooleanPref(phone.app, "opt_out", false));
        assertFalse(AovUtils.isPhraseInstalled(phone.app, "customphrase"));
        assertEquals("unknown", AovUtils.getStringPref(phone.app, "eula_confirm", ""));
        assertEquals(1, AovUtils.getLongPref(phone.app, "stats_num_opt_out", 0));

        // The phrase no longer starts anything.
        phone.say("hello phone");
        // Three seconds of real time pass with the phrase said, and no screen may start in that
        // time.
        phone.idle(3000);
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        MotorolaSettings.putInt(phone.app.getContentResolver(), "privacy_always_on_voice", 1);
        broadcast(new Intent("com.motorola.moto.ACTION_MOTO_STATE_CHANGED").putExtra("opt_in", true));
        assertFalse(AovUtils.getBooleanPref(phone.app, "opt_out", true));
        assertEquals(1, AovUtils.getLongPref(phone.app, "stats_num_opt_in", 0));
        // The opt-in broadcast alone does not restart the monitor.
        assertNull(phone.monitor());
        // The user comes back to the settings: the monitor starts again, with the phrase's models
        // gone.
        Robolectric.buildActivity(SettingActivity.class).setup();
        phone.waitUntil("monitor started", () -> phone.monitor() != null);
        // A second of real time passes for the restarted monitor before the kill switch is
        // toggled.
        phone.idle(1000);

        // The kill switch is toggled while the monitor runs; the test requires only that nothing
        // hangs and that shutdown completes.
        featureControl("com.motorola.audiomonitor.lock_bypass_google_now", "1");
        featureControl("com.motorola.audiomonitor.lock_bypass_google_now", "0");
        // The services stop (the process goes away) without the main thread waiting forever.
        phone.shutdown();
    }

    @Test
    public void killSwitchIsStoredAndABadValueIgnored() {
        phone.boot();
        featureControl("com.motorola.audiomonitor.lock_bypass_google_now", "1");
        assertTrue(AovUtils.getBooleanPref(phone.app, "lock_bypass_google_now_kill_switch", false));

        // A value other than "1" or "0", and another feature's name, both leave the stored switch
        // unchanged.
        featureControl("com.motorola.audiomonitor.lock_bypass_google_now", "on");
        featureControl("com.motorola.audiomonitor.other_feature", "0");
        assertTrue(AovUtils.getBooleanPref(phone.app, "lock_bypass_google_now_kill_switch", false));

        featureControl("com.motorola.audiomonitor.lock_bypass_google_now", "0");
        assertFalse(AovUtils.getBooleanPref(phone.app, "lock_bypass_google_now_kill_switch", true));
    }

    /** The device-management app names the receiver; its broadcast carries no action the app checks. */
    private void featureControl(String feature, String value) {
        // Addressed by class, so the receiver gets the broadcast without any action; the idle lets
        // it finish.
        phone.app.sendBroadcast(new Intent().setClass(phone.app, FeatureControlReceiver.class)
                .putExtra("com.motorola.ccc.devicemanagementActions.featureName", feature)
                .putExtra("com.motorola.ccc.devicemanagementActions.value", value));
        phone.idle(100);
    }

    private void broadcast(Intent intent) {
        // Limited to the app's package so the app's receivers get it; 300 ms lets them, and any
        // services they start, run.
        phone.app.sendBroadcast(intent.setPackage(phone.app.getPackageName()));
        phone.idle(300);
    }
}
