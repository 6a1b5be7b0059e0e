package stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the web speech-to-text service that app.speech.GoogleOnlineEngine posts FLAC audio
 * to. It listens on loopback, on a free port; start points the engine's "gstt_url" setting at it.
 * A POST with audio is answered with the utterance being said now (SaidWords), in the service's
 * streaming form: an empty result line, then a line with the transcript. Silence gives only the
 * empty line; a request without audio gets 400.
 */
public final class WebSpeechServer implements HttpHandler {
    private static HttpServer server;

    private WebSpeechServer() {
    }

    /** Starts the server once and sets the engine's address to it; returns that address. */
    public static synchronized String start(Context context) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/recognize", new WebSpeechServer());
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/recognize?";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gstt_url", url).commit();
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            audio.write(buffer, 0, n);
        }
        String reply = "{\"result\":[]}\n";
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || audio.size() == 0) {
            status = 400;
            reply = "";
        } else if (SaidWords.peek() != null) {
            reply += transcriptLine(SaidWords.peek()) + "\n";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String transcriptLine(String words) {
        try {
            JSONObject alternative = new JSONObject().put("transcript", words);
            JSONObject result = new JSONObject().put("alternative", new JSONArray().put(alternative)).put("final", true);
            return new JSONObject().put("result", new JSONArray().put(result)).put("result_index", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
