/*
 * Writes the multipart framing around a blob upload for HttpUploader. onConnectionOpened declares
 * the boundary in Content-Type. onWriterCreated writes a text part named param with the blob's
 * query parameters, then the headers of a binary part named myblob. onBodyWritten closes that part
 * with the final boundary, so whatever is written between the last two callbacks becomes the file
 * content.
 */
package com.motorola.audiomonitor.utils;

import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.net.HttpURLConnection;

class MultipartWriter implements UploadWriterCallback {
    final String boundary;
    final JsonObject blob;
    final String fileName;
    final BlobUploader uploader;

    MultipartWriter(BlobUploader uploader, String boundary, JsonObject blob, String fileName) {
        this.uploader = uploader;
        this.boundary = boundary;
        this.blob = blob;
        this.fileName = fileName;
    }

    @Override
    public void onConnectionOpened(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
    }

    @Override
    public void onWriterCreated(PrintWriter writer) {
        writer.append("--" + this.boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"param\"; filename=\"dummy\"");
        writer.append("\r\n");
        writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
        writer.append("\r\n");
        // This is the same string requestBlobPath puts in its URL, so both requests describe the
        // blob identically.
        writer.append(this.uploader.buildQueryParams(this.blob)).append("\r\n");
        writer.flush();
        writer.append("--" + this.boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"myblob\"; filename=\"");
        writer.append(this.fileName).append("\"").append("\r\n");
        writer.append("Content-Type: application/octet-stream").append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n").flush();
    }

    @Override
    public void onBodyWritten(PrintWriter writer) {
        writer.append("\r\n").flush();
        // The trailing -- marks the end of the multipart body.
        writer.append("--" + this.boundary + "--").append("\r\n");
    }
}
