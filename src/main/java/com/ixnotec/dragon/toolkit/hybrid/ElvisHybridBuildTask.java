/*
 * Combines the Elvis and cloud interpretations of one recognition session as a SerialExecutor task
 * and hands the outcome to the caller's listener. doInBackground builds a HybridRecognitionResult
 * from both results, the combiner and the session's updateRequired list. onPostExecute then
 * delivers the result or the error, but only while the session is still the recognizer's current
 * one, so a session that was cancelled or replaced in between gets no callback.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import android.util.Pair;

import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

/**
 * Builds the combined hybrid result on the serial executor and delivers it in onPostExecute.
 */
final class ElvisHybridBuildTask extends SerialExecutor.Task {
    final InterpretedRecognition elvisResult;
    final InterpretedRecognition cloudResult;
    final InterpretedRecognitionCombiner combiner;
    final RecognitionSession session;
    final HybridRecognizerListener listener;
    final ElvisHybridRecognizer recognizer;

    ElvisHybridBuildTask(ElvisHybridRecognizer recognizer, InterpretedRecognition elvisResult, InterpretedRecognition cloudResult, InterpretedRecognitionCombiner combiner, RecognitionSession session, HybridRecognizerListener listener) {
        this.recognizer = recognizer;
        this.elvisResult = elvisResult;
        this.cloudResult = cloudResult;
        this.combiner = combiner;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public final Object doInBackground() {
        return this.buildResult();
    }

    @Override
    public final void onPostExecute(Object result) {
        Pair pair = (Pair)result;
        // cancel() nulls recognizer.session and startRecognition replaces it, so a stale task's
        // outcome is dropped by this identity check.
        if(this.session == this.recognizer.session) {
            // Cleared before the callback, so a listener that starts a new recognition from
            // onResult or onError does not make cancel() act on this finished session.
            this.recognizer.session = null;
            if(pair.first != null) {
                this.listener.onResult((HybridRecognitionResult)pair.first);
            } else {
                this.listener.onError((HybridRecognitionError)pair.second);
            }
        }

    }

    /**
     * Returns (result, null) or (null, error); onPostExecute relies on exactly one side being
     * non-null. cloudResult is null when the cloud side failed.
     */
    private Pair buildResult() {
        Pair pair;
        try {
            // elvisResult is null in endpoint-only sessions, where Elvis only detects speech and
            // never yields a result. An InterpretException thrown while combining becomes the
            // error half of the pair.
            HybridRecognitionResult e = new HybridRecognitionResult(this.elvisResult, this.cloudResult, this.combiner, this.session.updateRequired);
            pair = new Pair(e, (Object)null);
        } catch (InterpretException ex) {
            HybridRecognitionError error = new HybridRecognitionError();
            error.setCloudInterpretError(ex);
            error.setElvisInterpretError(ex);
            pair = new Pair((Object)null, error);
        }

        return pair;
    }
}
