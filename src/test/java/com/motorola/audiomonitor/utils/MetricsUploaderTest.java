/*
 * Drives MetricsUploader against stubs.MetricsServer, which a test installs into the application.
 * The tests check three things: recorded events arrive in order behind a leading device_info
 * event, they stay queued while no server takes them, and they are dropped unsent when upload is
 * disabled. setUp clears the uploader singleton and the BlobUploader queue by reflection and
 * deletes the queue file, so each test starts with empty queues. The tests poll, calling
 * uploadLiveTest every 50 ms until the expected state appears or a deadline passes.
 */
package com.motorola.audiomonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.motorola.audiomonitor.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.MetricsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetricsUploaderTest {

    private MetricsServer server;
    private MetricsUploader uploader;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh uploader for each test: the singleton outlives a test in this class loader.
        Field instance = MetricsUploader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // For a static field, reflection takes null as the target object. Nulling it means
        // getInstance below hands back a new uploader.
        instance.set(null, null);
        // The blob queue is the process's, kept in one file: blobs an earlier test queued are
        // still in it.
        Field blobs = BlobUploader.class.getDeclaredField("queue");
        blobs.setAccessible(true);
        blobs.set(null, null);
        // The file is deleted as well as the field, because a new queue would otherwise reload the
        // earlier test's blobs from it.
        new File(BlobUploader.QUEUE_FILE_PATH).delete();
        app = RuntimeEnvironment.getApplication();
        AppConfig.modelPath = app.getFilesDir() + "/";
        server = new MetricsServer();
        uploader = MetricsUploader.getInstance();
        uploader.setContext(app);
    }

    @After
    public void tearDown() {
        uploader.stop();
        server.stop();
    }

    private static List<String> names(List<JsonObject> events) {
        List<String> names = new ArrayList<String>();
        for (JsonObject event : events) {
            names.add(event.get("event").getAsString());
        }
        return names;
    }

    @Test
    public void queuedEventsReachTheServer() throws Exception {
        server.install(app);
        uploader.setUploadDisabled(false);
        uploader.start();
        uploader.recordSpot(0.8f);
        uploader.recordLocalCommandMatch(1, new float[] {0.9f}, new String[] {"call"});
        uploader.recordRecognitionResult();

        // Four events are expected: device_info, then one for each of the three record calls. The
        // loop stops as soon as all four have arrived, or after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.getEvents().size() < 4 && System.currentTimeMillis() < deadline) {
            uploader.uploadLiveTest();
            Thread.sleep(50);
        }
        List<JsonObject> events = server.getEvents();
        assertEquals(4, events.size());
        assertEquals("device_info", names(events).get(0));
        assertEquals("spot", names(events).get(1));
        // Index 3 is the event from recordRecognitionResult. It carries "call" although that call
        // was given no command, so it holds the command of the preceding match.
        assertEquals("call", events.get(3).get("command").getAsString());
        // Stored events leave the queue.
        deadline = System.currentTimeMillis() + 5000;
        // Pending data can outlast the moment the server shows the events, so this waits
        // separately, up to 5 seconds.
        while (uploader.hasPendingData() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(uploader.hasPendingData());
    }

    @Test
    public void eventsStayQueuedWhileNoServerTakesThem() throws Exception {
        uploader.start();
        uploader.recordUnlock();
        // No server is installed yet, so the upload reports false.
        assertFalse(uploader.doUpload());

        server.install(app);
        server.stop();
        // A server that was installed and then stopped gives the same result.
        assertFalse(uploader.doUpload());
        // Two entries remain: recordUnlock's event and one the uploader queued on its own, as the
        // first test shows with device_info.
        assertEquals(2, uploader.outQueue.size());
    }

    @Test
    public void pluginSessionDropsTheQueue() throws Exception {
        server.install(app);
        // The monitor marks a plugin session so.
        uploader.setUploadDisabled(true);
        uploader.start();
        uploader.recordStart();
        // recordStart still queues while upload is disabled; the drop happens at upload time.
        assertTrue(uploader.hasPendingData());

        long deadline = System.currentTimeMillis() + 10000;
        while (uploader.outQueue.size() > 0 && System.currentTimeMillis() < deadline) {
            uploader.uploadLiveTest();
            Thread.sleep(50);
        }
        // The queue empties through uploadLiveTest, yet the server stays empty, so the entries
        // were discarded rather than sent.
        assertEquals(0, uploader.outQueue.size());
        assertTrue(server.getEvents().isEmpty());
    }
}
