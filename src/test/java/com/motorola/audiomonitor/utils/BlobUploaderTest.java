package com.motorola.audiomonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.motorola.audiomonitor.MonitorApplication;
import com.motorola.audiomonitor.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import stubs.MetricsServer;

/**
 * On a userdebug build the audio files a session exports are uploaded: the uploader asks the blob
 * server for a path for each and posts the file there. The class runs in a sandbox of its own (its
 * instrumented class differs), where the app's classes load anew after the build type is set.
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
    }

    @Test
    public void aUserdebugBuildUploadsTheSessionsAudio() {
        assertFalse(EulaManager.isUserBuild());
        phone.say("hello phone", "what can I say");
        phone.nextActivity("speak-now screen");
        // The session's audio files are exported and queued.
        FlacExporter exporter = ReflectionHelpers.getField(MetricsUploader.getInstance(), "exporter");
        phone.waitUntil("audio exported", () -> BlobUploader.queue.size() >= 3 && exporter.worker == null);

        // The uploader's next wake (every 15 minutes; here now) asks the server for a path for
        // each file and posts the file there.
        MetricsUploader.getInstance().uploadLiveTest();
        phone.waitUntil("audio files uploaded", () -> server.getBlobs().size() >= 3);
        for (byte[] file : server.getBlobs().values()) {
            assertEquals("fLaC", new String(file, 0, 4, StandardCharsets.ISO_8859_1));
        }
    }
}
