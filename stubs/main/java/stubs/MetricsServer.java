package stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote metrics and blob upload server, on loopback (127.0.0.1, a free port).
 * POST /metrics takes {"requestId", "serial", "events": [...]}, stores the events and answers
 * {"requestId", "received"}. GET /blobupload?serial=..&type=.. hands out an upload path in the
 * X-Aov-Blobpath header; a multipart POST to that path stores the "myblob" part. install() writes
 * the setting that points the app's uploaders at this server.
 */
public final class MetricsServer {

    /** The setting the app's uploaders read their server address from. */
    public static final String SERVER_URL_KEY = "metrics_server_url";

    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final Map<String, byte[]> blobs = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> blobParams = new LinkedHashMap<String, String>();

    public MetricsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/metrics", this::postMetrics);
        server.createContext("/blobupload", this::getBlobPath);
        server.createContext("/blobs/", this::postBlob);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's metrics and blob uploaders at this server. */
    public void install(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SERVER_URL_KEY, getUrl()).commit();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events stored so far, in arrival order. */
    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<JsonObject>(events);
    }

    /** The blob files stored so far, by upload path. */
    public synchronized Map<String, byte[]> getBlobs() {
        return new LinkedHashMap<String, byte[]>(blobs);
    }

    private void postMetrics(HttpExchange exchange) throws IOException {
        JsonObject reply = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JsonObject body = JsonParser.parseString(
                        new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                int received = 0;
                synchronized (this) {
                    for (JsonElement event : body.getAsJsonArray("events")) {
                        events.add(event.getAsJsonObject());
                        received++;
                    }
                }
                reply = new JsonObject();
                reply.add("requestId", body.get("requestId"));
                reply.addProperty("received", received);
            } catch (RuntimeException e) {
                reply = null;
            }
        }
        respond(exchange, reply == null ? 400 : 200, reply == null ? "" : reply.toString());
    }

    private void getBlobPath(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!params.containsKey("serial") || !params.containsKey("type")) {
            respond(exchange, 404, "");
            return;
        }
        String path;
        synchronized (this) {
            path = "/blobs/" + (blobParams.size() + 1);
            blobParams.put(path, exchange.getRequestURI().getRawQuery());
        }
        exchange.getResponseHeaders().add("X-Aov-Blobpath", getUrl() + path);
        respond(exchange, 200, "");
    }

    private void postBlob(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        byte[] file = null;
        synchronized (this) {
            if (at >= 0 && blobParams.containsKey(path) && !blobs.containsKey(path)) {
                file = filePart(readAll(exchange.getRequestBody()), contentType.substring(at + 9));
                if (file != null) {
                    blobs.put(path, file);
                }
            }
        }
        respond(exchange, file == null ? 400 : 200, "");
    }

    /** The bytes of the "myblob" part of a multipart body, or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"myblob\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + boundary, start + 4);
        if (end < 0) {
            return null;
        }
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
