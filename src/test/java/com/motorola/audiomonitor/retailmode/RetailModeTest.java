/*
 * Moves the monitor into retail mode and back out with a broadcast to the app's own package. It
 * then checks which spoken phrase opens the speak-now screen. retailMode waits until the stored
 * acoustic model names the fixed or the custom model, re-arms listening and expects monitor status
 * 2. The test turns it on and checks that the fixed phrase works while the trained one starts
 * nothing, then turns it off and checks that the trained phrase works again.
 */
package com.motorola.audiomonitor.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.uis.AOVActivity;
import com.motorola.audiomonitor.uis.VoiceTips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Retail mode: the shop's broadcast makes the monitor listen for the phone's fixed phrase instead
 * of the trained one, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailModeTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
    }

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private void retailMode(boolean on) {
        phone.app.sendBroadcast(new Intent("com.motorola.audiomonitor.action.RETAILMODE")
                .setPackage(phone.app.getPackageName()).putExtra("state", on));
        // The switch is judged by the "acousticmodel" preference: it must contain fixed_dsp_net
        // when on and customphrase when off, and the empty default satisfies neither.
        phone.waitUntil("models switched", () -> PreferenceManager.getDefaultSharedPreferences(phone.app)
                .getString("acousticmodel", "").contains(on ? "fixed_dsp_net" : "customphrase"));
        phone.listening();
        assertEquals(2, phone.monitorStatus());
    }

    private String screen(String what) {
        return phone.nextActivity(what).getComponent().getClassName();
    }

    @Test
    public void retailModeListensForTheFixedPhraseOnly() {
        retailMode(true);
        phone.say("hello moto", "what can I say");
        assertEquals(AOVActivity.class.getName(), screen("speak-now screen"));
        assertEquals(VoiceTips.class.getName(), screen("help"));

        // In retail mode the trained phrase must start no screen; 4000 ms of idle time gives it
        // every chance before the null check.
        phone.listening();
        phone.say("hello phone");
        phone.idle(4000);
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        retailMode(false);
        phone.say("hello phone");
        assertEquals(AOVActivity.class.getName(), screen("speak-now screen"));
    }
}
