/*
 * Hooks that uploadBlob calls as onConnectionOpened, onWriterCreated, then onBodyWritten after the
 * file bytes.
 */
package com.motorola.audiomonitor.utils;

import java.io.PrintWriter;
import java.net.HttpURLConnection;

public interface UploadWriterCallback {
    void onWriterCreated(PrintWriter printWriter);

    void onConnectionOpened(HttpURLConnection httpURLConnection);

    void onBodyWritten(PrintWriter printWriter);
}
