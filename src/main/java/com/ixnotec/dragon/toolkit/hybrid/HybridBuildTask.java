/*
 * Combines a local and a cloud interpreted recognition into a HybridRecognitionResult with the
 * given combiner, as a SerialExecutor task. The background step returns a Pair holding either the
 * result or a HybridRecognitionError. onPostExecute drops it if the recognizer's session has
 * changed. Otherwise it clears the session and calls onResult or onError.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

final class HybridBuildTask extends SerialExecutor.Task
{
    final HybridRecognizer2 recognizer;
    final InterpretedRecognition localRecognition;
    final InterpretedRecognition cloudRecognition;
    final InterpretedRecognitionCombiner combiner;
    final RecognitionState state;
    final HybridRecognizerListener listener;

    HybridBuildTask(HybridRecognizer2 recognizer, InterpretedRecognition localRecognition, InterpretedRecognition cloudRecognition, InterpretedRecognitionCombiner combiner, RecognitionState state, HybridRecognizerListener listener)
    {
        this.recognizer = recognizer;
        this.localRecognition = localRecognition;
        this.cloudRecognition = cloudRecognition;
        this.combiner = combiner;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public final Object doInBackground()
    {
        return buildResult();
    }

    @Override
    public final void onPostExecute(Object result)
    {
        android.util.Pair pair = (android.util.Pair)result;
        // A stale task, whose session is no longer current, delivers nothing.
        if(state != recognizer.session) return;
        // Unlike CompositeBuildTask, every delivered outcome here ends the session, with no
        // intermediate case.
        HybridRecognizer2.clearSession(recognizer);
        if(pair.first != null)
            listener.onResult((HybridRecognitionResult)pair.first);
        else
            listener.onError((HybridRecognitionError)pair.second);
    }

    private android.util.Pair buildResult()
    {

        HybridRecognitionResult hybridResult = null;
        try {

            // Either recognition may be null. For example, CloudInterpretListener passes a null
            // cloud recognition after a cloud failure.
            hybridResult = new HybridRecognitionResult(localRecognition, cloudRecognition, combiner, state.updateRequired);
        } catch(InterpretException e) {

            // Both interpretation slots get the same exception, since the combined build does not
            // say which side it came from.
            HybridRecognitionError hybridError = new HybridRecognitionError();
            hybridError.setCloudInterpretError(e);
            hybridError.setLocalInterpretError(e);
            return new android.util.Pair(null, hybridError);
        }

        return new android.util.Pair(hybridResult, null);
    }
}
