/*
 * Handles the cloud recognizer's result or error for one hybrid recognition session and decides
 * whether the session can finish now. A result is interpreted into session.cloudResult and
 * updateRequired; an interpretation failure takes the error path instead. Setting
 * session.cloudRecognizer to null marks the cloud side as done, which ElvisHybridResultListener
 * checks. If Elvis is no longer pending, or only end-points, this listener releases the pipes and
 * either schedules an ElvisHybridBuildTask or, when no Elvis result exists, reports a combined
 * HybridRecognitionError. Otherwise the Elvis result listener finishes the session.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;

final class ElvisHybridCloudListener implements CloudRecognizer.Listener {
    final RecognitionSession session;
    final InterpretedRecognitionCombiner combiner;
    final HybridRecognizerListener listener;
    final RecognitionInterpreter cloudInterpreter;
    final ElvisHybridRecognizer recognizer;

    ElvisHybridCloudListener(ElvisHybridRecognizer recognizer, RecognitionSession session, RecognitionInterpreter cloudInterpreter, InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener) {
        this.recognizer = recognizer;
        this.session = session;
        this.cloudInterpreter = cloudInterpreter;
        this.combiner = combiner;
        this.listener = listener;
    }

    public final void onResult(CloudRecognitionResult cloudResult) {
        ElvisHybridRecognizer theObject = this.recognizer;
        // A null cloudRecognizer means the cloud side already finished or was dropped;
        // ElvisHybridResultListener nulls it when processForCloud returns false. A late callback
        // is then only logged.
        if(this.session.cloudRecognizer == null) {
            Logger.error(this.recognizer, "Got unexpected Cloud result");
        } else {
            try {
                this.session.cloudResult = this.cloudInterpreter.getInterpretedResult(cloudResult);
                this.session.updateRequired = this.cloudInterpreter.getUpdateRequiredList(cloudResult);
            } catch (InterpretException ex) {
                this.handleError((CloudRecognitionError)null, ex);
                return;
            }

            // Cleared only after interpretation succeeds, because handleError needs it still
            // non-null or it would log the failure as unexpected.
            this.session.cloudRecognizer = null;
            // The session finishes here when Elvis has already delivered (elvisPending is false)
            // or will never produce a result (endpointOnly). Example: the Elvis result arrived
            // first, so elvisPending is false and the build runs with both results.
            if(!this.session.elvisPending || this.session.endpointOnly) {
                this.recognizer.releasePipes();
                if(this.session == theObject.session) {
                    this.session.task = new ElvisHybridBuildTask(this.recognizer, this.session.elvisResult, 
                        this.session.cloudResult, this.combiner, this.session, this.listener);
                    // this.recognizer.session is this.session here, so the task just stored is the
                    // one executed.
                    theObject.taskRunner.execute(this.recognizer.session.task);
                }
            }
        }

    }

    public final void onError(CloudRecognitionError error) {
        ElvisHybridRecognizer theObject = this.recognizer;
        this.handleError(error, (InterpretException)null);
    }

    private void handleError(CloudRecognitionError error, InterpretException exception) {
        ElvisHybridRecognizer theObject = this.recognizer;
        if(this.session.cloudRecognizer == null) {
            Logger.error(this.recognizer, "Got unexpected Cloud error");
        } else {
            this.session.cloudRecognizer = null;
            if(!this.session.elvisPending || this.session.endpointOnly) {
                this.recognizer.releasePipes();
                // When an Elvis result exists, the cloud failure is absorbed: the build runs with
                // a null cloudResult and the caller receives a result rather than an error.
                if(this.session.elvisResult != null) {
                    if(this.session == theObject.session) {
                        this.session.task = new ElvisHybridBuildTask(this.recognizer, this.session.elvisResult, 
                            null, this.combiner, this.session, this.listener);
                        theObject.taskRunner.execute(this.recognizer.session.task);
                    }
                } else {
                    // No Elvis result: the error carries the Elvis error stored by
                    // ElvisHybridResultListener, which may be null. It also carries the cloud
                    // error supplied by onError or the InterpretException raised in onResult; only
                    // one of those two is set on each path.
                    HybridRecognitionError recognitionError = new HybridRecognitionError();
                    recognitionError.setElvisError(this.session.elvisError);
                    recognitionError.setCloudError(error);
                    recognitionError.setCloudInterpretError(exception);
                    if(this.session == theObject.session) {
                        // Clearing the current session before the callback lets the listener start
                        // a new recognition without cancel() acting on this one.
                        theObject.session = null;
                    }

                    this.listener.onError(recognitionError);
                }
            }
        }

    }
}
