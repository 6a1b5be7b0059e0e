/*
 * Collects local results until resultCount have arrived, then keeps the one with the highest
 * confidence as the session's raw local result. As in LocalResultListener, an open cloud leg gets
 * the interpreter's params and is told to finish, and it is dropped if the interpreter says not to
 * keep it. Listening then ends. With no cloud leg the result is dispatched at once through
 * dispatchLocalResult; otherwise the cloud listener does it later. Errors are either reported at
 * once or deferred in the same way.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.DataParam;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.vocon.VoconError;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;
import com.ixnotec.dragon.toolkit.vocon.VoconResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class VoconNBestListener
    implements VoconRecognizer.ResultListener
{
    final HybridRecognizer2 recognizer;
    final RecognitionState state;
    final List voconResults;
    final int resultCount;
    final RecognitionInterpreter interpreter;
    final HybridRecognizerListener listener;

    VoconNBestListener(HybridRecognizer2 recognizer, RecognitionState state, List voconResults, int resultCount, 
            RecognitionInterpreter interpreter, HybridRecognizerListener listener)
    {
        this.recognizer = recognizer;
        this.state = state;
        this.voconResults = voconResults;
        this.resultCount = resultCount;
        this.interpreter = interpreter;
        this.listener = listener;
    }

    public final void onResult(VoconResult voconResult)
    {
        // Once a best result has been chosen, listening is false and any later results are ignored
        // here.
        if(!state.listening) {

            Logger.error(recognizer, "Got unexpected Vocon result");
            return;
        }

        voconResults.add(voconResult);
        // Below resultCount, results only pile up. A resultCount of 0 or 1 makes the choice on the
        // very first result.
        if(voconResults.size() >= resultCount) {

            // The first entry is taken out as the starting best, and each later one replaces it
            // when its confidence is at least as high. For example, confidences 40, 70, 70 pick
            // the third result, because ties go to the later one.
            VoconResult best = (VoconResult)voconResults.remove(0);
            for(Iterator iterator = voconResults.iterator(); iterator.hasNext();) {

                VoconResult candidate = (VoconResult)iterator.next();
                int bestConfidence = best.getConfidence();
                int confidence = candidate.getConfidence();
                new StringBuilder("Current confidence: ").append(confidence).append(" ,last best confidence: ").append(bestConfidence);
                if(confidence >= bestConfidence)
                    best = candidate;
            }

            // The raw result is stored uninterpreted, so builds go through CompositeBuildTask by
            // way of dispatchLocalResult.
            state.localResult = best;
            if(state.cloudRecognizer != null) {

                List params = new ArrayList(3);
                boolean keepCloud = interpreter.processForCloud(best, params);
                for(Iterator paramIterator = params.iterator(); paramIterator.hasNext(); state.cloudRecognizer.sendParam((DataParam)paramIterator.next()));
                state.cloudRecognizer.processResult();
                // Dropping the cloud leg makes the block below dispatch the local result alone.
                if(!keepCloud)
                    state.cloudRecognizer = null;
            }
            // Cleared before the check so that a later cloud callback sees listening false and
            // dispatches itself.
            state.listening = false;
            if(state.cloudRecognizer == null)
            {

                recognizer.releasePipes();
                // finished is true because this local result ends the session's local side, so the
                // build task clears the session.
                HybridRecognizer2.dispatchLocalResult(recognizer, state, state.localResult, state.cloudResults, state.cloudError, true, listener);
                return;
            }
        }
    }

    public final void onError(VoconError voconError)
    {
        if(!state.listening) {
            Logger.error(recognizer, "Got unexpected Vocon error");
            return;
        }
        state.listening = false;
        recognizer.releasePipes();
        if(state.cloudRecognizer == null) {

            HybridRecognitionError hybridError = new HybridRecognitionError();
            hybridError.setVoconError(voconError);
            // No interpretation ran on this path, so there is no local interpretation error.
            hybridError.setLocalInterpretError(null);
            HybridRecognizer2.notifyError(recognizer, state, hybridError, listener);
            return;
        } else {

            // Stored so that a cloud error reported later can include this local error.
            state.voconError = voconError;
            state.cloudRecognizer.processResult();
            return;
        }
    }
}
