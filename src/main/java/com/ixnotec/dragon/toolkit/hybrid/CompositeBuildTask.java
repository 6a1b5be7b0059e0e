/*
 * Builds a CompositeRecognitionResult from a raw local result, the collected cloud results and any
 * cloud error, as a SerialExecutor task, then delivers it. doInBackground returns a Pair holding
 * either the result in its first slot or a HybridRecognitionError in its second, and onPostExecute
 * consumes that Pair. Delivery is skipped if the recognizer's session now points to a different
 * RecognitionState. The session is cleared only for a final build or a failure, so intermediate
 * results leave it open.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

import java.util.List;

final class CompositeBuildTask extends SerialExecutor.Task
{
    final HybridRecognizer2 recognizer;
    final LocalRecognitionResult localResult;
    final List cloudResults;
    final CloudRecognitionError cloudError;
    final RecognitionState state;
    final boolean finished;
    final HybridRecognizerListener listener;

    CompositeBuildTask(HybridRecognizer2 recognizer, LocalRecognitionResult localResult, List cloudResults, CloudRecognitionError cloudError, 
            RecognitionState state, boolean finished, HybridRecognizerListener listener)
    {
        this.recognizer = recognizer;
        this.localResult = localResult;
        this.cloudResults = cloudResults;
        this.cloudError = cloudError;
        this.state = state;
        this.finished = finished;
        this.listener = listener;
    }

    @Override
    public final Object doInBackground()
    {
        // This is the task's background step. It reads only the captured fields and
        // state.updateRequired.
        return buildResult();
    }

    @Override
    public final void onPostExecute(Object result)
    {
        android.util.Pair pair = (android.util.Pair)result;
        // A task whose session was replaced or cleared in the meantime must not reach the
        // listener.
        if (state != recognizer.session)
            return;
        // HybridRecognizer2.clearSession runs for the final result and for any error. It does not
        // run for an intermediate result when finished is false.
        if (finished || pair.first == null)
            HybridRecognizer2.clearSession(recognizer);
        // buildResult always fills exactly one slot of the pair, so a null first slot means the
        // second holds the error.
        if (pair.first != null)
            listener.onResult((HybridRecognitionResult)pair.first);
        else
            listener.onError((HybridRecognitionError)pair.second);
    }

    private android.util.Pair buildResult()
    {
        android.util.Pair pair;
        try
        {
            // The CompositeRecognitionResult constructor can throw InterpretException, which
            // becomes the error slot below.
            CompositeRecognitionResult compositeResult = new CompositeRecognitionResult(localResult, cloudResults, cloudError, state.updateRequired);
            pair = new android.util.Pair(compositeResult, null);
        }
        catch (InterpretException interpretError)
        {
            // The one InterpretException is recorded as both the cloud and the local
            // interpretation error, because the composite build does not say which side failed.
            HybridRecognitionError hybridError = new HybridRecognitionError();
            hybridError.setCloudInterpretError(interpretError);
            hybridError.setLocalInterpretError(interpretError);
            pair = new android.util.Pair(null, hybridError);
        }
        return pair;
    }
}
