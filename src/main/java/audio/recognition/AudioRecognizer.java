package audio.recognition;

import android.util.Log;

import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.AudioListener;
import com.motorola.audiomonitor.utils.EulaManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recognizer.RecogListener;
import recognizer.CommandType;

/**
 * Monitors a stream of raw audio data to identify configured commands.
 */
public class AudioRecognizer implements AudioListener {

    static final String TAG = "AMonitor." + AudioRecognizer.class.getSimpleName();

    private final RecogListener listener = new RecognizerCallback(this); /** Response to recognition. */
    private final recognizer.AudioRecognizer recognizer; /** Engine to execute recognition. */
    final Object lock = new Object(); /** Local object guard. */
    /**
     * pending is true from start() until the matching result or error arrives. It is read and
     * written only under lock.
     */
    boolean pending = false; /** Whether or not there is an existing start. */
    final ResultCallback callback; /** Recipient of detected commands. */

    /**
     * @param sessionId passed to the recognition engine
     * @param callback to receive command occurrences
     * @param source passed to the recognition engine
     */
    public AudioRecognizer(final int sessionId, final ResultCallback callback, final CommandType source) {
        // Rejecting null here means later deliveries never need to check callback.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        this.callback = callback;
        // listener is set by its field initializer before this constructor body runs, so the
        // engine always receives a non-null listener.
        this.recognizer = new recognizer.AudioRecognizer(sessionId, listener, source);
    }

    /**
     * Enables processing of an incoming audio stream by the recognizer.
     */
    public void start() {
        synchronized (lock) {
            // A start while one is already pending is ignored, so the engine is started at most
            // once per outstanding result.
            if (!pending) {
                pending=true;
                recognizer.start();
            }
        }
    }

    /**
     * Stops processing of an incoming audio stream by the recognizer.
     */
    public void stop() {
        synchronized (lock) {
            // stop always reaches the engine. Only a pending start makes the caller wait, for up
            // to 3000 ms, for handleResult or onText to notify. Because pending is cleared first,
            // that late result is not passed to callback.
            recognizer.stop();
            if (pending) {
                pending = false;
                try {
                    // wait releases lock so the engine's callback can enter. A timeout or an
                    // interrupt simply ends the wait.
                    lock.wait(3000);
                } catch (InterruptedException ignored) {}
            }
        }
    }

    /**
     * Cancels processing of an incoming audio stream by the recognizer.
     */
    public void cancel() {
        synchronized (lock) {
            // This follows the same rules as stop(): the engine is always cancelled, and a late
            // result is not delivered.
            recognizer.cancel();
            if (pending) {
                pending = false;
                try {
                    lock.wait(3000);
                } catch (InterruptedException ignored) {}

            }
        }
    }

    /**
     * Forwards the audio stream to the recognizer.
     *
     * @param audio to forward
     * @return the engine's result for this buffer
     */
    @Override
    public boolean onAudio(final ProtectedByteBuffer audio) {
        return recognizer.processAudio(audio);
    }

    /**
     * Cleans up the recognizer.
     */
    public void release() {
        recognizer.release();
        if (EulaManager.enabled) {
            Log.d(TAG, "cleaned up");
        }
    }

    /**
     * Handles configured recognized phrases.
     *
     * @param recognized confidence reported by the engine
     * @param json of nbest entries
     */
    final void handleResult(final int recognized, final JSONObject json) {
        //returns the string recognized
        String str = null;
        // When the JSON is malformed or has no hypotheses, str stays null and conf stays 0, and
        // the callback receives those values.
        int conf = 0;
        parsing:
        try {
            JSONObject root = json.getJSONObject("rawres");
            JSONArray ja = root.getJSONArray("_hypotheses");
            String status = root.getString("_isInGrammar");

            if(status == "yes")
            {
            }

            String speechStatus = root.getString("_isSpeech");

            if(speechStatus == "yes")
            {
            }

            // check n-best
            int nbest = ja.length();

            if ( nbest<1 ) break parsing;

            // Only the top-ranked hypothesis is used.
            JSONObject hyp = ja.getJSONObject(0);    // 1st hypothesis
            conf = hyp.getInt("_conf");
            // Rule names are kept only after the '#'. A name without '#' throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            String startRule = hyp.getString("_startRule").split("#")[1];    // start rule
            int score = hyp.getInt("_score");
            JSONArray items = hyp.getJSONArray("_items");
            int n_items = items.length();

            if (EulaManager.enabled) {Log.d(TAG, "nbest = " + nbest + " gate_confidence = " + conf + " confidence = " + recognized);}

            // The command is the orthography of the last ref_okgooglenow or ref_callcancel item. A
            // garbage item only adds a marker to the log.
            if ("ok_google_now".equals(startRule) || "call_cancel".equals(startRule)) {
                String cmd = null;
                boolean garbage = false;
                for (int i = 0; i < n_items; i++) {
                    JSONObject ci = items.getJSONObject(i);    // i-th concept item
                    // Only the first token of each concept item is read.
                    JSONObject ti = ci.getJSONArray("_items").getJSONObject(0);    // 1st token item

                    String rule = ci.get("_name").toString().split("#")[1];
                    System.out.println("rule " + rule);
                    if ("ref_okgooglenow".equals(rule) || "ref_callcancel".equals(rule)) {
                        cmd = ti.getString("_orthography");
                    } else if ("garbage".equals(rule)) {
                        garbage = true;
                    }
                }
                if (EulaManager.enabled) {Log.d(TAG, "[" + score + "] " + cmd + (garbage ? " + extra" : ""));}
                str = cmd;
            } else if ("pin_digits".equals(startRule)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < n_items; i++) {
                    JSONObject ci = items.getJSONObject(i);    // i-th concept item
                    JSONObject ti = ci.getJSONArray("_items").getJSONObject(0);    // 1st token item

                    String rule = ci.get("_name").toString().split("#")[1];
                    System.out.println("rule " + rule);
                    // Digits are joined in item order, so items 1, 2, 3, 4 give "1234". With no
                    // digit items the command is "", not null.
                    if ("digits".equals(rule)) {
                        sb.append(ti.getString("_orthography"));
                    }
                }
                if (EulaManager.enabled) {Log.d(TAG, "[" + score + "] " + sb);}
                str = sb.toString();
            } else if ("garbageConst".equals(startRule)) {
                if (EulaManager.enabled) {Log.d(TAG, "[" + score + "] garbage");}
            }
        } catch (JSONException e) {
            // a malformed result yields no command
        }

        boolean atWork;
        // The result is delivered only if a start was outstanding. The notify releases a stop() or
        // cancel() waiting on lock.
        synchronized (lock) {
            atWork= pending;
            pending=false;
            lock.notify();
        }
        if (atWork) {
            // The callback is delivered outside lock, so work done in it does not delay start,
            // stop or cancel on other threads.
            callback.onResult(str, conf, recognized);
        }
    }
}
