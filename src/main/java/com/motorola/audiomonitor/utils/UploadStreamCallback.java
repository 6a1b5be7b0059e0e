/*
 * Hooks that uploadStream calls in order: onConnectionOpened, onOutputStreamOpened, then
 * onInputStreamOpened.
 */
package com.motorola.audiomonitor.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public interface UploadStreamCallback {
    void onInputStreamOpened(InputStream inputStream);

    void onOutputStreamOpened(OutputStream outputStream);

    void onConnectionOpened(HttpURLConnection httpURLConnection);
}
