package com.motorola.audiomonitor.utils;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.motorola.audiomonitor.MonitorApplication;
import com.motorola.audiomonitor.Phone;
import com.motorola.audiomonitor.livetest.LiveTestFragment;
import com.motorola.audiomonitor.livetest.LiveTestSettingActivity;
import com.motorola.audiomonitor.livetest.LiveTestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;

import stubs.MetricsServer;

/**
 * On a userdebug build the audio files a session exports (the live test's) are uploaded: the
 * uploader asks the blob server for a path and posts each file there. The class runs in a sandbox
 * of its own (its instrumented class differs), where the app's classes load anew after the build
 * type is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlobUploaderTest.UserdebugPhone.class,
        instrumentedPackages = "com.motorola.audiomonitor.AppConfig")
public class BlobUploaderTest {

    /** The app on a phone whose build type is userdebug, set before the app reads it. */
    public static class UserdebugPhone extends MonitorApplication {
        @Override
        protected void attachBaseContext(Context base) {
            ShadowSystemProperties.override("ro.build.type", "userdebug");
            super.attachBaseContext(base);
        }
    }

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
    }

    @Test
    public void aUserdebugBuildUploadsTheSessionsAudio() {
        assertFalse(EulaManager.isUserBuild());
        LiveTestSettingActivity settings = Robolectric.buildActivity(LiveTestSettingActivity.class).setup().get();
        LiveTestFragment list = (LiveTestFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) list.findPreference("livetestmode")).performClick(list.getPreferenceScreen());

        phone.say("hello phone", "what can I say");
        phone.nextActivity("speak-now screen");
        // The uploader wakes every 15 minutes, and at the end of a live-test session (perhaps
        // before the session's files are queued); here its wakes come sooner.
        phone.waitUntil("audio file uploaded", () -> {
            MetricsUploader.getInstance().uploadLiveTest();
            return server.getBlobs().values().stream().anyMatch(
                    file -> new String(file, 0, 4, StandardCharsets.ISO_8859_1).equals("fLaC"));
        });
    }
}
