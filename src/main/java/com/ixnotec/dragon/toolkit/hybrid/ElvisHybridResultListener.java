/*
 * Handles the Elvis recognizer's result or error for one constrained hybrid session. A result is
 * interpreted into session.elvisResult. If the cloud side is still running, the interpreter may
 * add DataParams derived from the Elvis result to the cloud request, which is then asked for its
 * result; the interpreter also decides whether that cloud result is still wanted. Once Elvis is
 * done and no cloud recognizer remains, the session finishes here with an ElvisHybridBuildTask;
 * otherwise ElvisHybridCloudListener finishes it when the cloud answers. On an Elvis failure the
 * error is reported at once if there is no cloud side, or stored in the session for the cloud
 * listener to include.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.DataParam;
import com.ixnotec.dragon.toolkit.elvis.ElvisError;
import com.ixnotec.dragon.toolkit.elvis.ElvisRecognizer;
import com.ixnotec.dragon.toolkit.elvis.ElvisResult;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

final class ElvisHybridResultListener implements ElvisRecognizer.ResultListener {
    final RecognitionSession session;
    final InterpretedRecognitionCombiner combiner;
    final HybridRecognizerListener listener;
    final RecognitionInterpreter interpreter;
    final ElvisHybridRecognizer recognizer;

    ElvisHybridResultListener(ElvisHybridRecognizer recognizer, RecognitionSession session, RecognitionInterpreter interpreter, InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener) {
        this.recognizer = recognizer;
        this.session = session;
        this.interpreter = interpreter;
        this.combiner = combiner;
        this.listener = listener;
    }

    public final void onResult(ElvisResult elvisResult) {
        ElvisHybridRecognizer theObject = this.recognizer;
        // elvisPending is false once Elvis has already reported for this session, so a second
        // callback is only logged.
        if(!this.session.elvisPending) {
            Logger.error(this.recognizer, "Got unexpected Elvis result");
        } else {
            try {
                this.session.elvisResult = this.interpreter.getInterpretedResult(elvisResult);
            } catch (InterpretException ex) {
                this.handleError((ElvisError)null, ex);
                return;
            }

            if(this.session.cloudRecognizer != null) {
                // The initial capacity is only a sizing hint; processForCloud fills the list with
                // the params to send.
                ArrayList dataForCloud = new ArrayList(3);
                boolean processForCloud = this.interpreter.processForCloud(elvisResult, dataForCloud);
                Iterator dataParam = dataForCloud.iterator();

                while(dataParam.hasNext()) {
                    DataParam cloudStream = (DataParam)dataParam.next();
                    this.session.cloudRecognizer.sendParam(cloudStream);
                }

                // All params are sent before processResult is requested.
                this.session.cloudRecognizer.processResult();
                // When processForCloud returns false, the cloud recognizer is dropped from the
                // session after being asked to process. Its later callback then only logs, and the
                // build below uses cloudResult as it stands: null unless the cloud already
                // answered.
                if(!processForCloud) {
                    this.session.cloudRecognizer = null;
                }
            }

            // Cleared before the check below, so a cloud callback arriving later sees Elvis as
            // done and finishes the session itself.
            this.session.elvisPending = false;
            if(this.session.cloudRecognizer == null) {
                this.recognizer.releasePipes();
                // Only the current session schedules a build; a cancelled or replaced session
                // stops here.
                if(this.session == theObject.session) {
                    this.session.task = new ElvisHybridBuildTask(this.recognizer, this.session.elvisResult, 
                        this.session.cloudResult, this.combiner, this.session, this.listener);
                    theObject.taskRunner.execute(this.recognizer.session.task);
                }
            }
        }

    }

    public final void onError(ElvisError error) {
        ElvisHybridRecognizer theObject = this.recognizer;
        this.handleError(error, (InterpretException)null);
    }

    private void handleError(ElvisError error, InterpretException exception) {
        ElvisHybridRecognizer theObject = this.recognizer;
        if(!this.session.elvisPending) {
            Logger.error(this.recognizer, "Got unexpected Elvis error");
        } else {
            // Marked done first so that the cloud listener, when it answers, builds or reports
            // instead of waiting for Elvis.
            this.session.elvisPending = false;
            this.recognizer.releasePipes();
            if(this.session.cloudRecognizer == null) {
                HybridRecognitionError recognitionError = new HybridRecognitionError();
                recognitionError.setElvisError(error);
                recognitionError.setElvisInterpretError(exception);
                if(this.session == theObject.session) {
                    theObject.session = null;
                }

                this.listener.onError(recognitionError);
            } else {
                // The stored Elvis error is reported by ElvisHybridCloudListener only if the cloud
                // side also fails. If the cloud succeeds, the build runs with a null elvisResult
                // and this error is not delivered.
                this.session.elvisError = error;
                this.session.cloudRecognizer.processResult();
            }
        }

    }
}
