/*
 * readFromStream loads the whole stream into memory before decoding it as UTF-8 and parsing it;
 * saveToStream writes the object's text as UTF-8 and flushes.
 */
package com.ixnotec.dragon.toolkit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes JSON objects as UTF-8 text streams. Neither method closes the stream.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    public static JSONObject readFromStream(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the stream ends, so it blocks on a stream that is left open.
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        // Text that isn't a JSON object throws JSONException.
        return new JSONObject(text.toString("UTF-8"));
    }

    public static void saveToStream(JSONObject json, OutputStream out) throws IOException {
        out.write(json.toString().getBytes("UTF-8"));
        out.flush();
    }
}
