/*
 * Gathers usage events as JSON objects in a persistent queue and posts the live ones to the server
 * given by a preference, marking those the server confirms as deleted. setContext must run first:
 * it sets the queue and blob paths, the FLAC exporter and the blob uploader, and record drops
 * events until it has. start loads the queue, registers a connectivity receiver and launches the
 * uploader thread, which calls doUpload. Audio buffers and model files become blob records, each
 * announced by a "blob" event and handed to the blob uploader. Trigger and training session fields
 * stamp the events and blobs recorded after them.
 */
package com.motorola.audiomonitor.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.motorola.audiomonitor.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects usage events in a persistent queue and posts them to the metrics server from an
 * uploader thread; recorded audio is exported as FLAC and queued for the blob uploader. The server
 * address is the "metrics_server_url" setting; without it nothing is uploaded.
 */
public class MetricsUploader {
    static final String TAG = "AMonitor.Q." + MetricsUploader.class.getSimpleName();
    /**
     * Preference key read by getServerUrl; when unset, doUpload returns false without posting.
     */
    static final String SERVER_URL_KEY = "metrics_server_url";
    /**
     * Shared converter that turns each event value, including arrays and boxed numbers, into a
     * JSON tree.
     */
    private static final Gson GSON = new Gson();

    /** Set by setContext, under the app's files dir. */
    static String QUEUE_FILE_PATH = null;
    /**
     * Null until setContext, which makes it the "blobs" directory under the app's files dir.
     */
    public static String BLOBS_PATH = null;
    static boolean uploadDisabled = false;

    /**
     * Created on first getInstance and kept for the life of the process.
     */
    private static MetricsUploader instance = null;

    /**
     * Monitor that uploadLiveTest notifies to wake the uploader early.
     */
    final Object lock = new Object();
    /**
     * Null until QueueLoader runs, either from start or from the first record after setContext.
     */
    DataUploadQueue outQueue = null;
    /**
     * Created once in the first setContext and kept across later calls.
     */
    BlobUploader blobQueue = null;
    int inetConditionCount = 0;

    private Context context = null;
    private FlacExporter exporter = null;
    private UploaderThread uploader = null;
    private ConnectivityReceiver connectivityReceiver = null;
    /**
     * Source of request ids; the first id handed out is 1.
     */
    private int requestCount = 0;
    /**
     * Id sent in the current post, matched against the reply's requestId.
     */
    private int pendingRequestId = 0;
    /**
     * Events the server reported storing for the current post; 0 unless a matching reply arrives.
     */
    private int receivedCount = 0;

    // Trigger session: the spot that started it and the local command it matched.
    private long startId = 0;
    private long spotTime = 0;
    private String localCommand = null;
    // Training session: its start time and the sample attempt within it.
    private long trainingId = 0;
    /**
     * Samples started in the current training; reset by recordTrainingStart.
     */
    private int attempt = 0;

    /**
     * Synchronized on the class, so concurrent first calls still create one instance.
     */
    public static synchronized MetricsUploader getInstance() {
        if (instance == null) {
            instance = new MetricsUploader();
        }
        return instance;
    }

    public synchronized void setContext(Context context) {
        // The application context is kept rather than the caller's, so an activity is not held
        // past its life.
        this.context = context.getApplicationContext();
        String dir = this.context.getFilesDir().getPath();
        // Both paths live in the app's private files directory and are replaced on each call.
        QUEUE_FILE_PATH = dir + File.separator + "data.upload.queue.txt";
        BLOBS_PATH = dir + File.separator + "blobs";
        // Replaced on every call, unlike blobQueue, which is only created when missing.
        exporter = new FlacExporter(BLOBS_PATH);
        if (blobQueue == null) {
            blobQueue = new BlobUploader();
        }
    }

    public void setUploadDisabled(boolean disabled) {
        uploadDisabled = disabled;
    }

    /** The metrics server address, or null when it is not set. */
    public String getServerUrl() {
        Context ctx = context;
        // Null when setContext has not run or the preference is missing.
        return ctx == null ? null : PreferenceManager.getDefaultSharedPreferences(ctx).getString(SERVER_URL_KEY, null);
    }

    /** Loads the queue, listens for connectivity and starts the uploader. Needs setContext. */
    public synchronized void start() {
        // Without a context there is no queue path or receiver host, so start does nothing.
        if (context == null) {
            Log.e(TAG, "start without context");
            return;
        }
        // The queue is loaded on the calling thread before the uploader starts, so the first
        // upload sees the stored events.
        new QueueLoader(this).run();
        // Registered once; a second start does not register it again.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver(this);
            context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.INET_CONDITION_ACTION"));
        }
        launchUploader();
    }

    public synchronized void stop() {
        interruptUploader();
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    synchronized void launchUploader() {
        // A Java thread cannot be restarted, so a dead uploader is replaced by a new one.
        if (uploader == null || !uploader.isAlive()) {
            uploader = new UploaderThread(this);
            uploader.start();
        }
    }

    synchronized void interruptUploader() {
        if (uploader != null) {
            // Interrupt asks the thread to stop; the reference is dropped so launchUploader can
            // create a new one.
            uploader.interrupt();
            uploader = null;
        }
    }

    synchronized int nextRequestId() {
        // Pre-increment, so ids run 1, 2, 3 and never repeat within the process.
        return ++requestCount;
    }

    boolean hasPendingData() {
        // True while either the event queue or the blob queue holds anything.
        return (outQueue != null && outQueue.size() > 0) || (blobQueue != null && blobQueue.getQueueSize() > 0);
    }

    /**
     * Posts every live event and marks those the server stored as deleted; the uploader's cleanUp
     * then drops them. True when all were stored.
     */
    boolean doUpload() {
        // Read on each call, so a changed preference takes effect at the next upload.
        String server = getServerUrl();
        if (TextUtils.isEmpty(server) || outQueue == null) {
            Log.w(TAG, ".doUpload - no server or queue");
            return false;
        }
        // Snapshot of the events to send, taken while holding the queue's monitor so iteration
        // sees a consistent list.
        LinkedList items = new LinkedList();
        synchronized (outQueue) {
            for (JsonElement each : outQueue) {
                // Non-object entries and those already flagged deleted are skipped; an event
                // without a "deleted" value counts as live.
                if (each instanceof JsonObject
                        && !JsonValues.getBooleanOr(((JsonObject) each).get("deleted"), false)) {
                    items.add(each);
                }
            }
        }
        // An empty batch counts as success without contacting the server.
        if (items.isEmpty()) {
            return true;
        }
        URL url;
        try {
            // The post goes to the server value followed by "/metrics".
            url = new URL(server + "/metrics");
        } catch (MalformedURLException e) {
            Log.e(TAG, ".doUpload - bad server address: " + server);
            return false;
        }
        // Only the uploader thread uploads, so the request fields need no lock.
        pendingRequestId = nextRequestId();
        // Reset so a failed or mismatched reply leaves nothing marked as stored.
        receivedCount = 0;
        int respCode = HttpUploader.uploadStream(url, new UploadCallback(this, items));
        // Any status other than 200 leaves every event live for the next round.
        if (respCode != 200) {
            Log.w(TAG, ".doUpload - response code:" + respCode);
            return false;
        }
        // Clamped to the batch size: with 5 sent, a reply of 3 marks the first 3 and returns
        // false, and a reply of 7 marks all 5 and returns true.
        int stored = Math.min(receivedCount, items.size());
        // Events are stored in the order posted.
        for (int i = 0; i < stored; i++) {
            // Events are only flagged here; removing them is left to the uploader's cleanup.
            outQueue.markDeleted((JsonObject) items.get(i));
        }
        if (EulaManager.enabled) {
            Log.d(TAG, ".doUpload - stored " + stored + " of " + items.size());
        }
        // A partial store returns false, so the rest stays queued for the next round.
        return stored == items.size();
    }

    /**
     * Writes a body of the form {"requestId": id, "serial": device serial, "events": [...]} as
     * UTF-8.
     */
    static void writeUploadData(MetricsUploader manager, OutputStream out, LinkedList items) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("requestId", manager.pendingRequestId);
        body.addProperty("serial", Build.SERIAL);
        JsonArray events = new JsonArray();
        for (Object item : items) {
            events.add((JsonElement) item);
        }
        body.add("events", events);
        // Flushed, not closed: the uploader closes the stream.
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        writer.write(body.toString());
        writer.flush();
    }

    /** Reads how many events the server stored; a reply to another request counts none. */
    static void readUploadResponse(MetricsUploader manager, InputStream in) throws IOException {
        // Parses the reply as UTF-8 JSON; a parse failure is turned into an IOException.
        JsonElement reply;
        try {
            reply = JsonParser.parseReader(new InputStreamReader(in, "UTF-8"));
        } catch (JsonParseException e) {
            throw new IOException("bad reply: " + e.getMessage());
        }
        // A reply that is not an object, or that answers a different request id, leaves
        // receivedCount at 0.
        if (reply.isJsonObject()
                && JsonValues.getLong(reply.getAsJsonObject().get("requestId")) == manager.pendingRequestId) {
            // Narrowed from long to int.
            manager.receivedCount = (int) JsonValues.getLong(reply.getAsJsonObject().get("received"));
        }
    }

    /** Wakes the uploader now rather than at its next period. */
    public void uploadLiveTest() {
        synchronized (lock) {
            // notify wakes at most one thread waiting on lock; with no waiter the wakeup is lost.
            lock.notify();
        }
    }

    /** The command word of the last local command match in this trigger session, or null. */
    public String getLocalCommand() {
        // Set by recordLocalCommandMatch and cleared by each recordSpot.
        return localCommand;
    }

    // ******** events *******

    /** Queues an event with the given key and value pairs. Dropped before setContext. */
    private void record(String name, Object... keysAndValues) {
        // For record("noise", "estimate", 7) the event is
        // {"event":"noise","time":now,"estimate":7}.
        JsonObject event = new JsonObject();
        event.addProperty("event", name);
        event.addProperty("time", System.currentTimeMillis());
        // Arguments are taken as key, value pairs; a trailing key without a value is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            event.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        // The context check and lazy queue load share this instance's lock with setContext and
        // start, so the queue is loaded once.
        synchronized (this) {
            if (context == null) {
                return;
            }
            if (outQueue == null) {
                new QueueLoader(this).run();
            }
        }
        // The add happens outside this instance's lock.
        outQueue.add(event);
    }

    void recordDeviceInfo() {
        // Captures the device build and the app's version and locale in one event.
        record("device_info", "model", Build.MODEL, "device", Build.DEVICE, "release", Build.VERSION.RELEASE,
                "sdk", Build.VERSION.SDK_INT, "version", AppConfig.versionName, "locale", AppConfig.localeTag);
    }

    public void recordStart() { record("start"); }
    public void recordStop() { record("stop"); }

    public void recordSpot(float score) {
        // Each spot starts a new trigger session: startId and spotTime take the same millisecond,
        // and the previous local command is cleared.
        startId = System.currentTimeMillis();
        spotTime = startId;
        localCommand = null;
        record("spot", "score", score, "startId", startId);
    }

    public void recordClockBlocked() { record("clock_blocked"); }
    public void recordIgnoredDspTrigger() { record("ignored_dsp_trigger"); }
    public void recordAccessibilityEnabled() { record("accessibility_enabled"); }
    public void recordBtTrigger() { record("bt_trigger"); }
    public void recordWiredHsTrigger() { record("wired_hs_trigger"); }
    public void recordMotoTrigger() { record("moto_trigger"); }
    public void recordBeepPrompt() { record("beep_prompt"); }
    public void recordBeginningOfSpeech() { record("beginning_of_speech"); }
    public void recordEndOfSpeech() { record("end_of_speech"); }
    public void recordSpeechTime(float[] bounds) { record("speech_time", "bounds", bounds); }
    public void recordDspAudioDelay(long start, long end) { record("dsp_audio_delay", "start", start, "end", end); }
    public void recordNoise(int estimate) { record("noise", "estimate", estimate); }
    public void recordDspVersion(String version) { record("dsp_version", "version", version); }
    public void recordNoiseModes(int[] modes) { record("noise_modes", "modes", modes); }

    public void recordNoiseDetails(int level, int type, int snr) {
        record("noise_details", "level", level, "type", type, "snr", snr);
    }

    public void recordLocalCommandMatch(int count, float[] scores, String[] words) {
        // Only the first word of a match with a positive count is kept; other matches leave the
        // stored command unchanged.
        if (count > 0 && words != null && words.length > 0) {
            localCommand = words[0];
        }
        record("local_command", "count", count, "scores", scores, "words", words);
    }

    public void recordNuanceResult(String result) { record("recognizer_result", "result", result); }
    /**
     * Carries the command stored for this session, which is null when no local match was seen
     * since the last spot.
     */
    public void recordRecognitionResult() { record("recognition_result", "command", localCommand); }
    public void recordContactsFiltered(String strategy, List contacts) {
        // A null list is recorded with a count of 0.
        record("contacts_filtered", "strategy", strategy, "count", contacts == null ? 0 : contacts.size());
    }
    public void recordContactsVip(List vips) { record("contacts_vip", "count", vips == null ? 0 : vips.size()); }
    public void recordPromptTime() { record("prompt_time"); }
    public void recordConfirm(boolean confirmed) { record("confirm", "confirmed", confirmed); }
    public void recordGoogleNowTime() { record("google_now"); }
    public void recordUnlock() { record("unlock"); }
    public void recordStandalone() { record("standalone"); }
    public void recordLockScreen() { record("lock_screen"); }
    public void recordLockscreenBypass() { record("lock_screen_bypass"); }
    public void recordPasswordQuality(int quality) { record("password_quality", "quality", quality); }
    public void recordSecuredLockTimedOut() { record("secured_lock_timed_out"); }
    public void recordSecuredLockGone() { record("secured_lock_gone"); }

    public void recordTrainingStart(String dspVersion, String phrase) {
        // Starts a training session: its start millisecond becomes the id stamped on later
        // training events and blobs, and the attempt count restarts.
        trainingId = System.currentTimeMillis();
        attempt = 0;
        record("training_start", "training", trainingId, "dspVersion", dspVersion, "phrase", phrase);
    }

    public void recordTrainingFinish() { record("training_finish", "training", trainingId); }
    public void recordNewPhraseCommit() { record("new_phrase_commit", "training", trainingId); }

    public void recordAcousticSearchModels(String acoustic, String search, String antiSpeaker) {
        record("models", "acoustic", acoustic, "search", search, "antiSpeaker", antiSpeaker);
    }

    public void recordApModels(String acoustic, String search) {
        // Each model is copied separately; one failed copy does not stop the other.
        queueModel("ap_acoustic", acoustic);
        queueModel("ap_search", search);
    }

    public void recordEmbeddedModels(String acoustic, String search) {
        queueModel("embedded_acoustic", acoustic);
        queueModel("embedded_search", search);
    }

    public void recordEnrollStart() { record("enroll_start", "training", trainingId); }
    public void recordEnrollFinish() { record("enroll_finish", "training", trainingId); }

    public void recordEnrollSampleStart() {
        // Incremented before recording, so the first sample of a training is attempt 1.
        attempt++;
        record("enroll_sample_start", "training", trainingId, "attempt", attempt);
    }

    /**
     * Reuses the attempt count set by the last sample start, pairing the finish with it.
     */
    public void recordEnrollSampleFinish() { record("enroll_sample_finish", "attempt", attempt); }
    public void recordEnrollError(int code) { record("enroll_error", "code", code); }
    public void recordEnrollAudioCheckError(int code) { record("enroll_audio_check_error", "code", code); }
    public void recordEnrollQuality(float quality) { record("enroll_quality", "quality", quality); }
    public void recordGlobalFeedback(int feedback) { record("global_feedback", "feedback", feedback); }
    public void recordValidationScore(float score) { record("validation_score", "score", score); }

    public void recordSpeechBounds(float start, float end, float clipping) {
        record("speech_bounds", "start", start, "end", end, "clipping", clipping);
    }

    public void recordUdtSyllables(int syllables) { record("udt_syllables", "syllables", syllables); }
    public void recordUdtInterestingSounds(int score) { record("udt_interesting_sounds", "score", score); }

    public void recordCancelByNoise(int noisyCount, float noiseLevel) {
        record("cancel_by_noise", "count", noisyCount, "level", noiseLevel);
    }

    public void recordNoiseLevel(int level, int noiseDb, int noiseType, int noiseSnr) {
        record("noise_level", "level", level, "db", noiseDb, "type", noiseType, "snr", noiseSnr);
    }

    public void recordVerifyStart() { record("verify_start", "training", trainingId); }
    public void recordVerifyFinish() { record("verify_finish", "training", trainingId); }
    public void recordVerifyTimeout() { record("verify_timeout", "training", trainingId); }

    public void recordRecogScores(float score, float threshold) {
        record("recog_scores", "score", score, "threshold", threshold);
    }

    public void recordSvScores(float score, float threshold) {
        record("sv_scores", "score", score, "threshold", threshold);
    }

    // ******** audio blobs *******

    public void recordGoodTrigger(List buffers) {
        // The blob is tagged with the session's startId as text.
        queueTriggerAudio("good_trigger", buffers, Long.toString(startId), null);
    }

    public void recordNormalTrigger(List buffers, String tag, int[] range) {
        queueTriggerAudio("normal", buffers, tag, range);
    }

    public void recordNormalTrimmedTrigger(List buffers, String tag, int[] range) {
        queueTriggerAudio("normal_trimmed", buffers, tag, range);
    }

    public void recordAborted(List buffers, String tag) {
        queueTriggerAudio("aborted", buffers, tag, null);
    }

    public void recordAbortedTrimmed(List buffers, String tag) {
        queueTriggerAudio("aborted_trimmed", buffers, tag, null);
    }

    public void queueEnrollRaw(List buffers, String sampleName) { queueTrainingAudio("enroll_raw", buffers, sampleName); }
    public void queueEnrollEos(List buffers, String sampleName) { queueTrainingAudio("enroll_eos", buffers, sampleName); }
    public void queueEnrollOut(List buffers, String sampleName) { queueTrainingAudio("enroll_out", buffers, sampleName); }
    public void queueVerifyRaw(List buffers, String sampleName) { queueTrainingAudio("verify_raw", buffers, sampleName); }

    private void queueTriggerAudio(String type, List buffers, String tag, int[] range) {
        JsonObject blob = exportAudio(type, buffers, tag, range);
        if (blob != null) {
            // Stamps the blob with the current trigger session, so it belongs to the last
            // recordSpot.
            blob.addProperty("startId", startId);
            blob.addProperty("spotTime", spotTime);
            queueBlob(blob);
        }
    }

    private void queueTrainingAudio(String type, List buffers, String sampleName) {
        JsonObject blob = exportAudio(type, buffers, sampleName, null);
        if (blob != null) {
            // Stamps the blob with the current training and attempt, and with the sample name as
            // "enroll".
            blob.addProperty("training", trainingId);
            blob.addProperty("attempt", attempt);
            blob.addProperty("enroll", sampleName);
            queueBlob(blob);
        }
    }

    /** Starts the FLAC export of the buffers; null when there is nothing to export. */
    private JsonObject exportAudio(String type, List buffers, String trailingName, int[] range) {
        FlacExporter flac = exporter;
        // Before setContext there is no exporter, and empty or null buffers produce no blob.
        if (flac == null || buffers == null || buffers.isEmpty()) {
            return null;
        }
        JsonObject blob = new JsonObject();
        blob.addProperty("type", type);
        // The file name is the one queueExport returns, so it matches the file the exporter
        // writes.
        blob.addProperty("fname", flac.queueExport(buffers, type, trailingName, range));
        return blob;
    }

    /** Copies a model file into the blob directory and queues it. */
    private void queueModel(String type, String path) {
        // Skipped before setContext or for an empty path.
        if (BLOBS_PATH == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Creates the blob directory if it is missing; the copy below needs it.
        new File(BLOBS_PATH).mkdirs();
        // The file name joins training id, type and source name: training 12345, type ap_search
        // and source search.bin give 12345_ap_search_search.bin.
        String fileName = trainingId + "_" + type + "_" + new File(path).getName();
        // Queued only when the copy succeeded.
        if (AovUtils.copyFile(path, BLOBS_PATH + File.separator + fileName)) {
            JsonObject blob = new JsonObject();
            blob.addProperty("type", type);
            blob.addProperty("fname", fileName);
            blob.addProperty("training", trainingId);
            queueBlob(blob);
        }
    }

    private void queueBlob(JsonObject blob) {
        // Every blob is also logged as a "blob" event, even when no blob uploader exists yet.
        record("blob", "type", blob.get("type"), "fname", blob.get("fname"));
        // Null before setContext, in which case only the event is kept.
        if (blobQueue != null) {
            blobQueue.enqueue(blob);
        }
    }
}
