package app.voice.actions;

import android.util.Log;

import java.util.List;

import com.motorola.audiomonitor.utils.EulaManager;

import parse.CommandContext;
import parse.CommandRecord;
import parse.CommandParseException;
import parse.ParseResult;

/**
 * message to submit speech results to the recognition task.
 */
class ParseTask implements Runnable {
    final RecognitionThread owner;
    final float confidence;
    final List matches;

    /**
     * instantiate a parsing task message to the speech background handler.
     *
     * @param host is the recognition task
     * @param texts are the recognized texts
     * @param trust is the recognition confidence
     */
    ParseTask(RecognitionThread host, List texts, float trust) {
        owner = host;
        matches = texts;
        confidence = trust;
    }

    @Override
    public void run() {
        // Raw matches are stored before parsing and kept even if parsing fails.
        owner.contacts = matches;
        ParseResult source = new ParseResult(matches, confidence);
        try {
            // With no recognizer, parseResult keeps its previous value but is still marked PARSED.
            if (null != owner.recognizer) {
                owner.parseResult = owner.recognizer.parse(source);
                // A call result carrying a CHECK_CALL_COMMAND value is re-checked by the local
                // spotter; if the spotter disagrees, the result is dropped.
                if (owner.isCallCommand(owner.parseResult) &&
                        null != owner.localRecognizer &&
                        owner.parseResult.lookup("CHECK_CALL_COMMAND") != null) {
                    // The spotter is fed that value as the source name.
                    source.setName(owner.parseResult.lookup("CHECK_CALL_COMMAND"));
                    CommandContext callCheckResult = owner.localRecognizer.recognize(source);

                    if (!owner.isCallCommand(callCheckResult)) {
                        owner.parseResult = null;
                        if (EulaManager.enabled) {
                            Log.d(RecognitionThread.logTag, "call command is not spotted");
                        }
                    } else {
                        if (EulaManager.enabled) {
                            Log.d(RecognitionThread.logTag, "call command is spotted");
                        }
                    }
                }
            }
            // Clears the marker so it does not travel into the VoiceCommand; relies on every
            // non-null parse result being a CommandRecord.
            if (owner.parseResult != null) {
                ((CommandRecord) owner.parseResult).put("CHECK_CALL_COMMAND", (String) null);
            }
            owner.state = ParseState.PARSED;
        } catch (CommandParseException e) {
            // A failure is still processed; ParseResultTask then substitutes the "google" fallback
            // record.
            owner.state = ParseState.NOT_PARSED;
        }
        // transit to the task that needs the contact-resolvers
        owner.processResult();
    }
}
