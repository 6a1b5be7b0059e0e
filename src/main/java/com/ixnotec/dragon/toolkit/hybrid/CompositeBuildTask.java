package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

import java.util.List;

/**
 * Builds a CompositeRecognitionResult off the calling thread and hands it to the listener in
 * onPostExecute. All inputs are captured when the task is created.
 */
final class CompositeBuildTask extends SerialExecutor.Task
{
    final HybridRecognizer2 recognizer;
    final LocalRecognitionResult localResult;
    final List cloudResults;
    final CloudRecognitionError cloudError;
    final RecognitionState state;
    final boolean finished;
    final HybridRecognizerListener listener;

    CompositeBuildTask(HybridRecognizer2 hybridrecognizer2, LocalRecognitionResult localrecognitionresult, List list, CloudRecognitionError cloudrecognitionerror, 
            RecognitionState recognitionstate, boolean flag, HybridRecognizerListener hybridrecognizer_listener)
    {
        recognizer = hybridrecognizer2;
        localResult = localrecognitionresult;
        cloudResults = list;
        cloudError = cloudrecognitionerror;
        state = recognitionstate;
        finished = flag;
        listener = hybridrecognizer_listener;
    }

    @Override
    public final Object doInBackground()
    {
        return buildResult();
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        android.util.Pair pair = (android.util.Pair)obj;
        // If the recognizer has moved to another session since this task was queued, the outcome
        // is dropped, so a stale result never reaches the listener.
        if (state != recognizer.session)
            return;
        // HybridRecognizer2.clearSession runs for the final result and for any error. It does not
        // run for an intermediate result when finished is false.
        if (finished || pair.first == null)
            HybridRecognizer2.clearSession(recognizer);
        if (pair.first != null)
            listener.onResult((HybridRecognitionResult)pair.first);
        else
            listener.onError((HybridRecognitionError)pair.second);
    }

    /**
     * Returns (result, null) on success or (null, error) on failure. onPostExecute relies on
     * exactly one side being non-null.
     */
    private android.util.Pair buildResult()
    {
        android.util.Pair pair;
        try
        {
            CompositeRecognitionResult compositerecognitionresult = new CompositeRecognitionResult(localResult, cloudResults, cloudError, state.updateRequired);
            pair = new android.util.Pair(compositerecognitionresult, null);
        }
        catch (InterpretException interpretexception)
        {
            HybridRecognitionError hybridrecognitionerror = new HybridRecognitionError();
            hybridrecognitionerror.setCloudInterpretError(interpretexception);
            hybridrecognitionerror.setLocalInterpretError(interpretexception);
            pair = new android.util.Pair(null, hybridrecognitionerror);
        }
        return pair;
    }
}
