/*
 * Converts a feedback Bundle from the voice service into a VineResult and posts it as
 * RESULT_FROM_VINE to VoiceBridge's dispatcher. CMD_PROCESSED_SUCCESSFULLY carries a single match
 * string and MULTIPLE_MATCH_FOUND a list of matches. For any other code, only the code is sent.
 */
package app.monitor;

import android.os.Bundle;
import android.os.Message;

import com.motorola.voice.FeedbackCallback;

import app.util.LogUtil;

import java.util.ArrayList;

final class FeedbackHandler extends FeedbackCallback {

    @Override
    public void onResult(Bundle results) {

        FeedbackCode code = FeedbackCode.FEEDBACK_UNKNOWN;
        // A null bundle keeps FEEDBACK_UNKNOWN, which falls to the default branch, so results is
        // never read.
        if (results == null) {
            code = FeedbackCode.FEEDBACK_UNKNOWN;
        } else {
            // A missing type key falls back to the unknown code.
            code = FeedbackCode.fromCode(results.getInt("VINE_SVC_FEEDBACK_TYPE",
                    FeedbackCode.FEEDBACK_UNKNOWN.getCode()));
        }
        VineResult result = new VineResult();
        Message msg = new Message();
        msg.what = MonitorThread.RESULT_FROM_VINE;
        switch (code) {
            case CMD_PROCESSED_SUCCESSFULLY:
                String simpleMatch = results.getString("FEEDBACK_SIMPLE_DATA");
                if (simpleMatch != null) {
                    result.setSimpleMatch(simpleMatch);
                }
                break;
            case MULTIPLE_MATCH_FOUND:
                ArrayList matches = results.getStringArrayList("FEEDBACK_ARRAY_DATA");
                // An empty list leaves the result's matches null.
                result.setMatches(matches);
                break;
            default:
                break;
        }
        result.setCode(code);
        LogUtil.verbose(VoiceBridge.TAG, "Sending " + msg.what + " for input " + code);
        msg.obj = result;
        VoiceBridge.dispatcher.sendMessage(msg);
    }
}
