/*
 * Stream callbacks for one upload request carrying a fixed list of items. It sets a JSON content
 * type on the connection, writes the items through MetricsUploader.writeUploadData, and passes the
 * response stream to readUploadResponse. An I/O failure in either step is logged and not rethrown,
 * so these callbacks never throw IOException to their caller.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;

class UploadCallback implements UploadStreamCallback {
    final LinkedList items;
    final MetricsUploader manager;

    UploadCallback(MetricsUploader manager, LinkedList items) {
        this.manager = manager;
        this.items = items;
    }

    public void onConnectionOpened(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/json");
    }

    public void onOutputStreamOpened(OutputStream outputStream) {
        try {
            MetricsUploader.writeUploadData(this.manager, outputStream, this.items);
            if (EulaManager.enabled) {
                Log.d(MetricsUploader.TAG, ".doUpload - uploading:" + this.items);
            }
        } catch (IOException ex) {
            Log.e(MetricsUploader.TAG, ".doUpload - failure on upload data:" + ex.getCause() + " " + ex.getMessage());
        }
    }

    public void onInputStreamOpened(InputStream inputStream) {
        try {
            MetricsUploader.readUploadResponse(this.manager, inputStream);
        } catch (IOException ex) {
            Log.e(MetricsUploader.TAG, ".doUpload - failure on upload data response:" + ex.getCause() + " " + ex.getMessage());
        }
    }
}
