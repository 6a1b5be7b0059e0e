/*
 * Receives cloud callbacks for a session that keeps raw cloud results instead of interpreting
 * them. Each result is appended to state.cloudResults, and the cloud leg ends only on a final
 * result or an error. Whenever local listening has ended or notifyEveryResult is set, the pipes
 * are released and dispatchLocalResult gets the local result, every collected cloud result and any
 * cloud error. An error with no local recognition becomes a HybridRecognitionError instead.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.util.Logger;

final class CloudResultListener
    implements CloudRecognizer.Listener
{

    final HybridRecognizer2 recognizer;
    final RecognitionState state;
    final HybridRecognizerListener listener;

    CloudResultListener(HybridRecognizer2 recognizer, RecognitionState state, HybridRecognizerListener listener)
    {

        this.recognizer = recognizer;
        this.state = state;
        this.listener = listener;
    }

    public final void onResult(CloudRecognitionResult result)
    {
        if(state.cloudRecognizer == null) {
            Logger.error(recognizer, "Got unexpected Cloud result");
            return;
        }
        // Results accumulate, so a later dispatch sees the earlier ones too. For example, after
        // two intermediate results and one final result, the list passed on holds three entries.
        state.cloudResults.add(result);
        // A non-final result leaves the cloud leg open, so the guard above still accepts later
        // results.
        if(result.isFinal())
            state.cloudRecognizer = null;
        if(!state.listening || state.notifyEveryResult)
        {

            recognizer.releasePipes();
            // finished comes from isFinal, so intermediate builds do not trigger clearSession.
            HybridRecognizer2.dispatchLocalResult(recognizer, state, state.localResult, state.cloudResults, state.cloudError, result.isFinal(), listener);
            return;
        }
    }

    public final void onError(CloudRecognitionError cloudError)
    {
        if(state.cloudRecognizer == null) {
            Logger.error(recognizer, "Got unexpected Cloud error");
            return;
        }
        state.cloudError = cloudError;
        state.cloudRecognizer = null;
        if(!state.listening || state.notifyEveryResult) {

            recognizer.releasePipes();
            if(state.localRecognition != null) {

                // finished is true because an error ends the cloud leg, which lets the build task
                // clear the session.
                HybridRecognizer2.dispatchLocalResult(recognizer, state, state.localResult, state.cloudResults, state.cloudError, 
                    true, listener);
                return;
            } else {

                // The error combines any local error stored earlier with this cloud error.
                HybridRecognitionError hybridError = new HybridRecognitionError();
                hybridError.setVoconError(state.voconError);
                hybridError.setCloudError(cloudError);
                HybridRecognizer2.notifyError(recognizer, state, hybridError, listener);
                return;
            }
        }
    }
}
