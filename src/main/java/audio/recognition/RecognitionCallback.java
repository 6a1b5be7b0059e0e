/*
 * Receives speech-engine callbacks for a VoiceCommandParser and turns them into the parser's
 * shared result. The result is always written while holding resultLock, and one waiting thread is
 * then notified. A completed result is parsed into a CommandRecord. For the wa_app_send, yt_play
 * and fb_status commands with usable unknown_speech, a transcription task runs on its own thread
 * for up to five seconds and may fill filtered_transcript and name. Errors leave an empty record,
 * and finished initialization is handed back through the monitor's handler.
 */
package audio.recognition;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import parse.CommandRecord;
import recognizer.RecogListener;
import recognizer.AudioRecognizer;

/**
 * Handles each phrase observed in the audio stream, looking for the presence of keywords and the output of the speech recognizer.
 */
class RecognitionCallback implements RecogListener {

    /**
     * Parser whose lock, result slot, handler and STT engine these callbacks read and write.
     */
    final VoiceCommandParser monitor;

    /**
     * @param monitor object to interact with
     */
    RecognitionCallback(final VoiceCommandParser monitor) {
        this.monitor = monitor;
    }

    /**
     * Parses a speech recognizer result into zero or more notifications.
     *
     * @param confidence reported by the engine
     * @param json information about what was heard
     */
    @Override
    public void onResult(final int confidence, final JSONObject json) {
        if (EulaManager.enabled) {
            try {
                Log.d(VoiceCommandParser.LOG_TAG, "oncomplete json result starts " + json.toString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Parsing, transcription and the fallback all run under resultLock, so a waiter woken by
        // the notify below sees a finished record; the transcription wait of up to five seconds
        // happens while the lock is held.
        synchronized (monitor.resultLock) {
            if (EulaManager.enabled) {
                Log.d(VoiceCommandParser.LOG_TAG, "onComplete():mResultLock:Acquired");
            }

            monitor.parseJsonResult(confidence,json);

            //Begin transcription
            if ((monitor.result)!=null && ((monitor.result.lookup("command").equals("wa_app_send")) ||
                    (monitor.result.lookup("command").equals("yt_play")) || (monitor.result.lookup("command").equals("fb_status")))) {
                if (EulaManager.enabled) {
                    monitor.startTime = System.currentTimeMillis();
                    Log.d(VoiceCommandParser.LOG_TAG, "STT recog start: "+monitor.startTime);
                    Log.d(VoiceCommandParser.LOG_TAG, "STT message =" + monitor.result.lookup("unknown_speech"));
                }
                // Transcription runs only when unknown_speech is present, non-empty and not equal,
                // ignoring case, to the text unknown_speech itself; otherwise filtered_transcript
                // is stored as null.
                if ((monitor.result.lookup("unknown_speech")!=null) && (!monitor.result.lookup("unknown_speech").equalsIgnoreCase("unknown_speech")&&
                        !monitor.result.lookup("unknown_speech").equalsIgnoreCase(""))) {
                    // A new single-thread executor per result lets future.get bound the call;
                    // shutdownNow in the finally block interrupts the worker and frees the thread
                    // whatever the outcome.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<String> future = executor.submit(new SttTask(monitor));
                    try {
                        String sttResult = null;
                        sttResult = future.get(5L, TimeUnit.SECONDS);
                        if (EulaManager.enabled) {
                            Log.d(VoiceCommandParser.LOG_TAG, "STT result: " + sttResult);
                            Log.d(VoiceCommandParser.LOG_TAG, "STT name: " + monitor.sttEngine.getResult());
                        }
                        monitor.result.put("filtered_transcript", sttResult);
                        // The STT engine's name replaces a name that is missing or equal to its
                        // own key; otherwise it replaces an existing one only when
                        // bestNameConfidence is under 1500, after which that value becomes
                        // Integer.MAX_VALUE so this branch stays off until something lowers it.
                        if (((monitor.result.lookup("name")==null) || (monitor.result.lookup("name").equalsIgnoreCase("name")))) {
                            monitor.result.put("name", monitor.sttEngine.getResult());
                        } else if (monitor.bestNameConfidence < 1500){
                            monitor.result.put("name", monitor.sttEngine.getResult());
                            monitor.bestNameConfidence = Integer.MAX_VALUE;
                        }
                    } catch (InterruptedException e) {
                        Log.e(VoiceCommandParser.LOG_TAG, "InterruptedException", e);
                        future.cancel(true);
                    } catch (ExecutionException e) {
                        Log.e(VoiceCommandParser.LOG_TAG, "ExecutionException", e);
                    } catch (TimeoutException e) {
                        Log.e(VoiceCommandParser.LOG_TAG, "TimeoutException", e);
                        future.cancel(true);
                    } finally {
                        executor.shutdownNow();
                    }
                } else {
                    if (EulaManager.enabled) {
                        Log.d(VoiceCommandParser.LOG_TAG, "STT not called");
                    }
                    monitor.result.put("filtered_transcript", null);
                }
            }

            // Guarantees the waiter a non-null record even when parsing produced nothing.
            if (monitor.result == null) {
                monitor.result = new CommandRecord("google");
            }

            monitor.resultLock.notify();
            if (EulaManager.enabled) {
                Log.d(VoiceCommandParser.LOG_TAG, "onComplete():mResultLock:Released");
            }
        }
    }

    /**
     * Hands the initialized engine back to the monitor on its handler.
     *
     * @param state engine that finished initializing
     * @param success flag reported by the engine
     */
    @Override
    public void onStateChanged(final AudioRecognizer state, final boolean success) {
        if (EulaManager.enabled) {
            Log.d(VoiceCommandParser.LOG_TAG, "onInitComplete");
        }
        // Posting moves retireRecognizer onto the handler's thread instead of the engine's
        // callback thread.
        monitor.handler.post(new PostResultTask(this, state, success));
    }

    /**
     * Associates the error message with an empty result.
     *
     * @param message describing fault
     */
    @Override
    public void onText(final String message) {
        Log.e(VoiceCommandParser.LOG_TAG, "Error during audio parsing: " + message);
        // An error still wakes the waiter, with a fresh record in place of any earlier partial
        // result.
        synchronized (monitor.resultLock) {
            monitor.result = new CommandRecord("google");
            monitor.resultLock.notify();
        }
    }

    /**
     * Logs the start of speech.
     */
    @Override
    public void onReady() {
        if (EulaManager.enabled) {
            Log.d(VoiceCommandParser.LOG_TAG, "onStartOfSpeech");
        }
    }

    /**
     * Logs the end of speech.
     */
    @Override
    public void onStopped() {
        if (EulaManager.enabled) {
            Log.d(VoiceCommandParser.LOG_TAG, "onEndOfSpeech");
        }
    }
}
