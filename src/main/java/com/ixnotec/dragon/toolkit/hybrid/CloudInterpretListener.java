/*
 * Receives the cloud recognizer's callbacks for a session whose results are interpreted, and
 * stores what arrives in the shared RecognitionState. A cloud result is interpreted into
 * cloudRecognition plus an update-required list. A failed interpretation takes the same error path
 * as a cloud error. Once local listening has ended, or notifyEveryResult is set, the pipes are
 * released. Then either a combined local and cloud result is dispatched or, when there is no local
 * recognition, a HybridRecognitionError is reported.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;

final class CloudInterpretListener
    implements CloudRecognizer.Listener
{

    final HybridRecognizer2 recognizer;
    final RecognitionState state;
    final RecognitionInterpreter interpreter;
    final InterpretedRecognitionCombiner combiner;
    final HybridRecognizerListener listener;

    CloudInterpretListener(HybridRecognizer2 recognizer, RecognitionState state, RecognitionInterpreter interpreter, InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener)
    {
        
        this.recognizer = recognizer;
        this.state = state;
        this.interpreter = interpreter;
        this.combiner = combiner;
        this.listener = listener;
    }

    public final void onResult(CloudRecognitionResult result)
    {
        // A null cloudRecognizer means the cloud leg has already ended or been dropped, so a late
        // callback is only logged and ignored.
        if(state.cloudRecognizer == null) {
            Logger.error(recognizer, "Got unexpected Cloud result");
            return;
        }
        try {
            state.cloudRecognition = interpreter.getInterpretedResult(result);
            state.updateRequired = interpreter.getUpdateRequiredList(result);
        } catch(InterpretException e) {

            reportError(null, e);
            return;
        }
        // This is cleared only after interpretation succeeds. On InterpretException, reportError
        // still finds a non-null recognizer and clears it itself.
        state.cloudRecognizer = null;

        // While the local recognizer is still listening and per-result notification is off, the
        // result just waits in state. LocalResultListener dispatches it once local listening stops
        // and it finds cloudRecognizer null.
        if(!state.listening || state.notifyEveryResult) {
            recognizer.releasePipes();
            HybridRecognizer2.dispatchCombinedResult(recognizer, state, state.localRecognition, state.cloudRecognition, combiner, listener);
            return;
        }
    }

    public final void onError(CloudRecognitionError cloudError)
    {
        reportError(cloudError, null);
    }

    private void reportError(CloudRecognitionError cloudError, InterpretException interpretError)
    {
        if(state.cloudRecognizer == null) {
            Logger.error(recognizer, "Got unexpected Cloud error");
            return;
        }
        state.cloudRecognizer = null;
        if(!state.listening || state.notifyEveryResult) {

            recognizer.releasePipes();
            // With a local recognition available, a cloud failure still produces a result, built
            // from the local recognition and a null cloud recognition.
            if(state.localRecognition != null) {

                HybridRecognizer2.dispatchCombinedResult(recognizer, state, state.localRecognition, 
                    null, combiner, listener);
                return;
            } else {

                // With neither side usable, the error carries the stored local error and whichever
                // of cloudError or interpretError triggered this call; the other one is null.
                HybridRecognitionError hybridError = new HybridRecognitionError();
                hybridError.setVoconError(state.voconError);
                hybridError.setCloudError(cloudError);
                hybridError.setCloudInterpretError(interpretError);
                HybridRecognizer2.notifyError(recognizer, state, hybridError, listener);
                return;
            }
        }
    }
}
