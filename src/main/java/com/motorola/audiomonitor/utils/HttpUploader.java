/*
 * Sends data to a URL over HttpURLConnection and leaves the headers and body content to caller
 * callbacks. uploadStream hands the connection, then a buffered output stream, then a buffered
 * input stream to an UploadStreamCallback and returns the response code or -1. uploadBlob lets an
 * UploadWriterCallback set up the connection and write text through a UTF-8 PrintWriter, streams a
 * file's bytes between its hooks, and maps failures to negative codes. Both methods close what
 * they opened and disconnect in a finally block.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUploader {
    private static final String logTag = "AMonitor.Q." + HttpUploader.class.getSimpleName();

    /**
     * The callback order is the contract: onConnectionOpened is where request properties can still
     * be set, onOutputStreamOpened writes the body, and onInputStreamOpened can read the response.
     */
    public static int uploadStream(URL url, UploadStreamCallback callback) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Stays -1 if any step throws before the response code is read.
        int respCode = -1;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // setDoOutput(true) enables a request body and makes the default method POST.
            connection.setDoOutput(true);
            if (EulaManager.enabled) {
                Log.d(logTag, ".uploadStream - connected");
            }
            if (callback != null) {
                callback.onConnectionOpened(connection);
            }
            // The callback writes through this buffer and has to flush it itself, because the
            // wrapper is closed only after the response has been read.
            out = new BufferedOutputStream(connection.getOutputStream());
            if (callback != null) {
                callback.onOutputStreamOpened(out);
            }
            if (EulaManager.enabled) {
                Log.d(logTag, ".uploadStream - Receiving Response");
            }
            in = new BufferedInputStream(connection.getInputStream());
            if (callback != null) {
                callback.onInputStreamOpened(in);
            }
            respCode = connection.getResponseCode();
            if (EulaManager.enabled) {
                Log.d(logTag, ".uploadStream - Response Code=" + respCode);
            }
        } catch (IOException e) {
            Log.e(logTag, ".uploadStream - Error during POST" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return respCode;
    }

    // Returns the HTTP response code, -1 for a malformed URL, -2 if the file is missing, -3 on other I/O failures.
    public static int uploadBlob(String path, String fileName, String urlStr, UploadWriterCallback callback) {
        URL url;
        try {
            // An invalid URL string returns -1 before any connection is opened.
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            Log.e(logTag, "Malformed URL. Cannot upload.");
            return -1;
        }
        HttpURLConnection connection = null;
        PrintWriter writer = null;
        OutputStream os = null;
        FileInputStream fis = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            if (callback != null) {
                callback.onConnectionOpened(connection);
            }
            os = connection.getOutputStream();
            // Text from the callback and the raw file bytes reach the same stream, so the text
            // must be flushed before the file bytes follow; with autoflush on, println does this.
            writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);
            if (callback != null) {
                callback.onWriterCreated(writer);
            }
            // The file is read from path plus the platform separator plus fileName; a missing file
            // throws FileNotFoundException, which returns -2.
            fis = new FileInputStream(path + File.separator + fileName);
            // Copies in 1024-byte chunks: a 2500-byte file goes out as 1024, 1024 and 452 bytes,
            // and read returns -1 at the end, which stops the loop.
            byte[] buff = new byte[1024];
            while (true) {
                int r = fis.read(buff);
                if (r <= 0) {
                    break;
                }
                os.write(buff, 0, r);
            }
            // onBodyWritten runs after the last file byte, and the writer and os are flushed only
            // after it, so anything it writes is sent before the response is requested.
            if (callback != null) {
                callback.onBodyWritten(writer);
            }
            writer.flush();
            os.flush();
            // Unlike getInputStream, getResponseCode returns the status even for error codes such
            // as 404.
            int respCode = connection.getResponseCode();
            return respCode;
        } catch (FileNotFoundException e) {
            Log.e(logTag, "file: " + path + File.separator + fileName + " not found");
            return -2;
        } catch (IOException e) {
            Log.e(logTag, "Failure during blob uploading: " + e.toString());
            return -3;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (writer != null) {
                writer.close();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
