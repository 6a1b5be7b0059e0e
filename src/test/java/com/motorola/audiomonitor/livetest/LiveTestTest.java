package com.motorola.audiomonitor.livetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.google.gson.JsonObject;
import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.UpdateState;
import com.motorola.audiomonitor.actions.utils.VipContactList;
import com.motorola.audiomonitor.uis.AOVActivity;
import com.motorola.audiomonitor.uis.EulaConfirmationActivity;
import com.motorola.audiomonitor.uis.VoiceTips;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.MetricsServer;

/**
 * A tester joins the beta and sets the live test up; a voice session then colours the
 * speak-now screen by speech stage, and its audio is exported under the test's name and reported
 * to the metrics server. Junk initials are replaced in that name.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTestTest {

    private final boolean eula = EulaManager.enabled;
    private MetricsServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        server = new MetricsServer();
        phone = new Phone();
        server.install(phone.app);
        phone.trainedPhrase("hello phone").alwaysOnVoice(true).boot().listening();
    }

    @After
    public void tearDown() {
        phone.shutdown();
        server.stop();
        LiveTestState.liveTestMode = false;
        LiveTestState.colorMode = false;
        EulaManager.enabled = eula;
        AppConfig.vipUpdateState = UpdateState.NONE;
        VipContactList.maxResults = LiveTestConstants.DEFAULT_CONTACT_NUMBER;
    }

    /** The tester joins the beta and sets the live test up on its settings screen. */
    private void setUpLiveTest() {
        EulaConfirmationActivity beta = Robolectric.buildActivity(EulaConfirmationActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(100);
        assertTrue(beta.isFinishing());
        assertTrue(EulaManager.enabled);

        LiveTestSettingActivity settings = Robolectric.buildActivity(LiveTestSettingActivity.class).setup().get();
        LiveTestFragment list = (LiveTestFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) list.findPreference("livetestmode")).performClick(list.getPreferenceScreen());
        ((CheckBoxPreference) list.findPreference("livetestcolormode")).performClick(list.getPreferenceScreen());
        ((ListPreference) list.findPreference("livetestcommand")).setValue("3");
        // Junk initials are kept out of the names of the test's files.
        ((EditTextPreference) list.findPreference("livetestinitials")).setText("--");
        assertEquals(phone.app.getResources().getStringArray(R.array.command_entries)[3],
                list.findPreference("livetestcommand").getSummary().toString());
        assertTrue(LiveTestState.liveTestMode);
        assertEquals(3, LiveTestState.command);
        assertEquals("z", LiveTestUtil.getParamValue("livetestinitials", phone.app));
    }

    @Test
    public void liveTestColoursTheSpeechStagesAndReportsItsAudio() {
        setUpLiveTest();
        phone.say("hello phone", "what can I say");
        Intent speakNow = phone.nextActivity("speak-now screen");
        AOVActivity screen = Robolectric.buildActivity(AOVActivity.class, speakNow).setup().get();
        assertEquals(VoiceTips.class.getName(), phone.nextActivity("help handled").getComponent().getClassName());
        // The end of speech turned the speaker frame to the colour of that stage.
        phone.waitUntil("end-of-speech colour", () -> 0xFFFF00FF
                == ((ColorDrawable) screen.findViewById(R.id.speaker_frame).getBackground()).getColor());

        // The session's audio is exported under the test's name and reported to the server.
        phone.waitUntil("test audio reported", () -> {
            for (JsonObject event : server.getEvents()) {
                if ("blob".equals(event.get("event").getAsString())
                        && event.get("fname").getAsString().matches("\\d+_\\d+_3_z_0_0_0_1_.*_lt\\.flac")) {
                    return new File(MetricsUploader.BLOBS_PATH, event.get("fname").getAsString()).isFile();
                }
            }
            return false;
        });
    }

    @Test
    public void leftSettingsScreenLetsTheLiveTestReset() {
        EulaManager.enabled = true;
        ActivityController<LiveTestSettingActivity> settings =
                Robolectric.buildActivity(LiveTestSettingActivity.class).setup();
        LiveTestFragment list = (LiveTestFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The tester sets the contact count once, then leaves the screen.
        ((EditTextPreference) list.findPreference("livetestvipcount")).setText("50");
        settings.pause().stop();

        // A training session ends and resets the live test settings: the app goes on.
        LiveTestUtil.resetLiveTestSettings(phone.app);
    }
}
