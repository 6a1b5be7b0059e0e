/*
 * Keeps one static, file-backed queue of JSON blob records and uploads the local files they name
 * to a blob store. enqueue hands each record to a BlobAdder thread. uploadBlobs walks the queue,
 * asks the metrics server for a per-item upload path with a GET, and posts the file as multipart
 * through HttpUploader and MultipartWriter. Records whose file is gone or whose upload returned
 * 200 are marked deleted. After the scan, or after a connection failure stops it early, the
 * queue's cleanUp runs and old files are removed from the blob directory.
 */
package com.motorola.audiomonitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BlobUploader {
    static final String TAG = "AMonitor.Q." + BlobUploader.class.getSimpleName();
    private static final boolean VERBOSE = false;
    protected static final String QUEUE_FILE_PATH = AppConfig.modelPath + "blob.upload.queue.txt";
    /**
     * Shared by every BlobUploader; the first constructor call creates it, and later calls find it
     * non-null and reuse it.
     */
    static BlobQueue queue = null;

    public BlobUploader() {
        initQueue();
    }

    /**
     * Loads the queue from QUEUE_FILE_PATH when that file exists. If the file is absent or loading
     * throws, it falls back to an empty queue given the same path, so the queue still points at
     * that file.
     */
    private synchronized void initQueue() {
        if (queue == null) {
            try {
                if (new File(QUEUE_FILE_PATH).exists()) {
                    queue = new BlobQueue(QUEUE_FILE_PATH);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + " " + e.getCause());
            }
        }
        if (queue == null) {
            queue = new BlobQueue();
            queue.setFilePath(QUEUE_FILE_PATH);
        }
        if (VERBOSE) {
            Log.d(TAG, "queuing to:" + queue.getFilePath());
        }
    }

    /**
     * Returns 0 instead of failing while the queue is still null.
     */
    public int getQueueSize() {
        return queue != null ? queue.size() : 0;
    }

    /**
     * Each call starts a separate priority-2 thread, so the caller never waits on the queue lock.
     * When several calls are in flight, their blobs may be appended in any order.
     */
    public synchronized void enqueue(final JsonObject blob) {
        Thread adderThread = new Thread(new BlobAdder(this, blob));
        adderThread.setName("BlobAdder:" + System.currentTimeMillis());
        adderThread.setPriority(2);
        adderThread.start();
    }

    /**
     * Returns early, skipping cleanup and stale-file removal, when isDebugBuild is true or the
     * queue is empty.
     */
    public void uploadBlobs() {
        if (AppConfig.isDebugBuild()) {
            Log.e(TAG, "User Build, cannot upload!");
            return;
        }
        JsonObject curItem = null;
        // The full queue dump is logged only while EulaManager.enabled is true.
        if (EulaManager.enabled) {
            Log.d(TAG, ".doUploadBlob - Starting Blob Uploading size:" + queue.size() + " debug:" + EulaManager.enabled + " verbose:" + VERBOSE + " queue:" + queue.getFilePath() + queue.dump());
        }
        if (queue.size() < 1) {
            return;
        }
        // size() is read again on every pass because BlobAdder threads can append while the loop
        // runs.
        for (int ix = 0; ix < queue.size(); ix++) {
            if (VERBOSE) {
                Log.d(TAG, ".doUploadBlob - Loop(" + ix + ") of:" + (queue.size() - 1));
            }
            boolean bail;
            // The index is checked again under the lock. If the queue has shrunk below ix, the
            // scan stops instead of reading past the end.
            synchronized (queue) {
                if (ix < queue.size() && !(queue.get(ix) instanceof JsonObject)) {
                    continue;
                }
                if (ix < queue.size()) {
                    curItem = (JsonObject) queue.get(ix);
                    bail = false;
                } else {
                    bail = true;
                }
            }
            if (bail) {
                Log.e(TAG, ".doUploadBlob - Bailing out of loop where ix=" + ix + " size=" + queue.size());
                break;
            }
            // Holding the record's monitor keeps its checks, upload and marking together against
            // any other code that locks the same record.
            synchronized (curItem) {
                if (JsonValues.getBooleanOr(curItem.get("deleted"), false)) {
                    continue;
                }
                // A record with no fname, or whose file is missing from BLOBS_PATH, is marked
                // deleted without contacting the server.
                if (!hasLocalFile(curItem)) {
                    queue.markDeleted(curItem);
                    if (VERBOSE) {
                        Log.d(TAG, ".doUploadBlob - Loop(" + ix + ") of" + (queue.size() - 1) + " marking delete:" + curItem);
                    }
                    continue;
                }
                String blobPath;
                try {
                    // A ConnectException ends the whole scan and leaves the remaining items for a
                    // later call; the cleanup after the loop still runs.
                    blobPath = requestBlobPath(curItem);
                } catch (ConnectException e) {
                    break;
                }
                // A null path comes from a 404, a 500, or a 200 without the header. The record is
                // not marked, so it stays queued for a later pass.
                if (TextUtils.isEmpty(blobPath)) {
                    Log.w(TAG, ".doUploadBlob - Loop(" + ix + ") of:" + (queue.size() - 1) + " skipping on blob upload URL:" + curItem);
                    continue;
                }
                String fileName = JsonValues.getStringOr(curItem.get("fname"), null);
                // Only a 200 from the upload marks the record deleted; any other status leaves it
                // for a retry.
                if (uploadBlob(MetricsUploader.BLOBS_PATH, fileName, curItem, blobPath)) {
                    if (VERBOSE) {
                        Log.d(TAG, ".doUploadBlob - Loop(" + ix + ") of:" + (queue.size() - 1) + " marking delete:" + curItem);
                    }
                    queue.markDeleted(curItem);
                    if (EulaManager.enabled) {
                        Log.d(TAG, ".doUploadBlob - Successful upload:" + curItem);
                    }
                }
            }
            if (EulaManager.enabled) {
                Log.d(TAG, ".doUploadBlob [" + ix + "] " + queue.dump());
            }
        }
        if (VERBOSE) {
            Log.d(TAG, ".doUploadBlob - Finished scan queue size=" + queue.size());
        }
        // Reached after a full scan or after a ConnectException break.
        queue.cleanUp();
        deleteStaleFiles();
        if (EulaManager.enabled) {
            Log.d(TAG, ".doUploadBlob - Finished cleanup queue size=" + queue.size());
        }
    }

    private boolean hasLocalFile(JsonObject curItem) {
        String fileName = JsonValues.getStringOr(curItem.get("fname"), null);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String path = MetricsUploader.BLOBS_PATH + File.separator + fileName;
        return new File(path).exists();
    }

    /**
     * On 200 it returns the X-Aov-Blobpath header, which is null if the header is absent. On 404
     * or 500 it logs and returns null. Any other code, an IOException or a malformed URL throws
     * ConnectException. An opened connection is always disconnected.
     */
    private String requestBlobPath(JsonObject item) throws ConnectException {
        URL url = null;
        String params = null;
        String blobStoreUrl = MetricsUploader.getInstance().getServerUrl() + "/blobupload?";
        try {
            params = buildQueryParams(item);
            if (EulaManager.enabled) {
                Log.d(TAG, ".connect - attempting URL:" + blobStoreUrl + params);
            }
            url = new URL(blobStoreUrl + params);
        } catch (MalformedURLException e) {
            Log.e(TAG, ".connect - Malformed URL. Do not upload." + params);
            throw new ConnectException(".connect Failed:" + e.toString());
        }
        String ret = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            int respCode = urlConnection.getResponseCode();
            if (VERBOSE) {
                Log.d(TAG, "Response Code=" + respCode);
            }
            if (respCode == 200) {
                ret = urlConnection.getHeaderField("X-Aov-Blobpath");
            } else {
                Log.w(TAG, ".connect - resp code:" + respCode + " tried to connect on url:" + blobStoreUrl + params);
                if (respCode != 404 && respCode != 500) {
                    throw new ConnectException("urlConnection.getHeaderField Failed, code:" + respCode + " urlParam: " + params);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error during GET" + e.toString());
            throw new ConnectException("connect:" + e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        if (EulaManager.enabled) {
            Log.d(TAG, "Blob Upload path = " + ret);
        }
        return ret;
    }

    private boolean uploadBlob(String path, String fName, JsonObject activationItem, String blobUrl) {
        // The boundary is the current time in hex; for example, 1000000 ms gives f4240.
        String boundary = Long.toHexString(System.currentTimeMillis());
        // Returns true only when HttpUploader reports status 200.
        return HttpUploader.uploadBlob(path, fName, blobUrl, new MultipartWriter(this, boundary, activationItem, fName)) == 200;
    }

    /**
     * Always starts with serial=Build.SERIAL, and the extra keys depend on type. Example:
     * enroll_out yields serial, type, training and attempt but no enroll, while a type outside the
     * three lists yields the serial alone.
     */
    final String buildQueryParams(JsonObject item) {
        StringBuilder params = new StringBuilder();
        params.append("serial=").append(Build.SERIAL);
        String type = JsonValues.getString(item.get("type"));
        if (TextUtils.equals(type, "normal") || TextUtils.equals(type, "aborted") || TextUtils.equals(type, "normal_trimmed") || TextUtils.equals(type, "aborted_trimmed") || TextUtils.equals(type, "good_trigger") || TextUtils.equals(type, "bad_trigger")) {
            params.append("&").append("type").append("=").append(type);
            params.append("&").append("startId").append("=").append(JsonValues.getString(item.get("startId")));
            params.append("&").append("spotTime").append("=").append(JsonValues.getString(item.get("spotTime")));
        } else if (TextUtils.equals(type, "enroll_raw") || TextUtils.equals(type, "enroll_eos") || TextUtils.equals(type, "enroll_out") || TextUtils.equals(type, "verify_raw")) {
            params.append("&").append("type").append("=").append(type);
            params.append("&").append("training").append("=").append(JsonValues.getString(item.get("training")));
            params.append("&").append("attempt").append("=").append(JsonValues.getString(item.get("attempt")));
            if (!TextUtils.equals(type, "enroll_out")) {
                params.append("&").append("enroll").append("=").append(JsonValues.getString(item.get("enroll")));
            }
        } else if (TextUtils.equals(type, "ap_acoustic") || TextUtils.equals(type, "ap_search") || TextUtils.equals(type, "embedded_acoustic") || TextUtils.equals(type, "embedded_search")) {
            params.append("&").append("type").append("=").append(type);
            params.append("&").append("training").append("=").append(JsonValues.getString(item.get("training")));
        }
        return params.toString();
    }

    // Removes blob files older than three days.
    private void deleteStaleFiles() {
        File blobs = new File(MetricsUploader.BLOBS_PATH);
        if (blobs.exists()) {
            File[] files = blobs.listFiles();
            // Uses the same 259200000 ms span that BlobQueue sets as its max age.
            long cutoff = System.currentTimeMillis() - 259200000L;
            for (File each : files) {
                if (each.lastModified() < cutoff) {
                    each.delete();
                }
            }
        }
    }
}
