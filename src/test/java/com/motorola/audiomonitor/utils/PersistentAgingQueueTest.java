/*
 * Tests the file-backed queues, using files in a JUnit temporary folder. DataUploadQueue keeps
 * entries and their agingDateTimeMs stamps across a save and reload. Its cleanUp removes entries
 * older than three days or marked deleted and returns how many it removed. Null JSON fields count
 * as absent. PersistentAgingQueue ignores a maximum age of four hours or less, and BlobQueue is
 * trimmed by cleanUp to 1500 entries from the front.
 */
package com.motorola.audiomonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersistentAgingQueueTest {

    /**
     * 86,400,000 ms, kept long so that sums with System.currentTimeMillis() stay in long
     * arithmetic.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static JsonObject entry(String name) {
        JsonObject entry = new JsonObject();
        entry.addProperty("event", name);
        return entry;
    }

    private static JsonObject agedEntry(String name, long ageMs) {
        JsonObject entry = entry(name);
        entry.addProperty("agingDateTimeMs", System.currentTimeMillis() - ageMs);
        return entry;
    }

    @Test
    public void reloadKeepsEntriesAndTheirStamps() throws Exception {
        String path = new File(folder.getRoot(), "queue.txt").getPath();
        DataUploadQueue queue = new DataUploadQueue();
        queue.setFilePath(path);
        queue.add(entry("a"));
        queue.add(entry("b"));
        // add stamped the entry with the current time. The stamp is read before saving so it can
        // be compared after the reload.
        long stamp = ((JsonObject) queue.get(0)).get("agingDateTimeMs").getAsLong();
        queue.persistTo(path);

        // The pause lets the clock move, so a reload that restamped entries would give a different
        // value.
        Thread.sleep(5);
        DataUploadQueue reloaded = new DataUploadQueue(path);
        assertEquals(2, reloaded.size());
        assertEquals("a", ((JsonObject) reloaded.get(0)).get("event").getAsString());
        assertEquals("b", ((JsonObject) reloaded.get(1)).get("event").getAsString());
        // Loading does not restart an entry's age.
        assertEquals(stamp, ((JsonObject) reloaded.get(0)).get("agingDateTimeMs").getAsLong());
    }

    @Test
    public void cleanUpDropsExpiredAndDeletedEntries() throws Exception {
        File file = new File(folder.getRoot(), "queue.txt");
        long now = System.currentTimeMillis();
        // Three stored entries: "old" is three days and one minute old, just past the limit;
        // "fresh" is two days old, inside it; "gone" is new but marked deleted.
        java.nio.file.Files.write(file.toPath(), ("[{\"event\":\"old\",\"agingDateTimeMs\":" + (now - 3 * DAY_MS - 60000)
                + "},{\"event\":\"fresh\",\"agingDateTimeMs\":" + (now - 2 * DAY_MS)
                + "},{\"event\":\"gone\",\"agingDateTimeMs\":" + now + ",\"deleted\":true}]").getBytes("UTF-8"));
        DataUploadQueue queue = new DataUploadQueue(file.getPath());
        JsonObject added = entry("added");
        queue.add(added);
        // The entry added in memory is flagged too, so cleanUp must drop it like the loaded
        // "gone".
        queue.markDeleted(added);

        // Three days is the data queue's limit.
        assertEquals(3, queue.cleanUp());
        // Removing old, gone and added (3) from 4 entries leaves only "fresh".
        assertEquals(1, queue.size());
        assertEquals("fresh", ((JsonObject) queue.get(0)).get("event").getAsString());
    }

    @Test
    public void nullFieldsReadAsMissing() throws Exception {
        File file = new File(folder.getRoot(), "queue.txt");
        java.nio.file.Files.write(file.toPath(),
                "[{\"fname\":null,\"agingDateTimeMs\":null,\"deleted\":null}]".getBytes("UTF-8"));
        DataUploadQueue queue = new DataUploadQueue(file.getPath());

        // Unstamped and not deleted: the entry stays; its file name reads as none, as the blob
        // uploader reads it.
        assertEquals(0, queue.cleanUp());
        assertEquals(1, queue.size());
        // getStringOr gives its fallback, null here, for a JSON null element.
        assertNull(JsonValues.getStringOr(((JsonObject) queue.get(0)).get("fname"), null));
    }

    @Test
    public void maxAgeOfFourHoursOrLessIsIgnored() {
        PersistentAgingQueue queue = new PersistentAgingQueue();
        // The cut-off is inclusive: exactly four hours (14,400,000 ms) reads back as
        // Long.MAX_VALUE, meaning no age limit, while five hours is kept as set.
        queue.setMaxAgeMs(4 * 3600 * 1000L);
        assertEquals(Long.MAX_VALUE, queue.getMaxAgeMs());
        queue.setMaxAgeMs(5 * 3600 * 1000L);
        assertEquals(5 * 3600 * 1000L, queue.getMaxAgeMs());
    }

    @Test
    public void blobQueueCapsAtFifteenHundredDroppingTheOldest() {
        BlobQueue queue = new BlobQueue();
        queue.setFilePath(new File(folder.getRoot(), "blobs.txt").getPath());
        // 1510 entries are added, which puts 1510 − 1500 = 10 over the cap.
        for (int i = 0; i < 1510; i++) {
            queue.add(entry("b" + i));
        }
        // The cap is applied by cleanUp, not by add: all 1510 entries are still there until this
        // call.
        assertEquals(10, queue.cleanUp());
        assertEquals(1500, queue.size());
        // The oldest entries go first, so b0 to b9 are removed and b10 becomes the head.
        assertEquals("b10", ((JsonObject) queue.get(0)).get("event").getAsString());
    }
}
