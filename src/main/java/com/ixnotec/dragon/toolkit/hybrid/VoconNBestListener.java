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

/**
 * Gathers resultCount Vocon results, picks the most confident one, then continues with the raw
 * result as in LocalResultListener.
 */
final class VoconNBestListener
    implements VoconRecognizer.ResultListener
{
    final HybridRecognizer2 recognizer;
    final RecognitionState state;
    final List voconResults;
    final int resultCount;
    final RecognitionInterpreter interpreter;
    final HybridRecognizerListener listener;

    VoconNBestListener(HybridRecognizer2 hybridrecognizer2, RecognitionState recognitionstate, List list, int i, 
            RecognitionInterpreter recognitioninterpreter, HybridRecognizerListener hybridrecognizer_listener)
    {
        recognizer = hybridrecognizer2;
        state = recognitionstate;
        voconResults = list;
        resultCount = i;
        interpreter = recognitioninterpreter;
        listener = hybridrecognizer_listener;
    }

    public final void onResult(VoconResult voconresult)
    {
        if(!state.listening) {

            Logger.error(recognizer, "Got unexpected Vocon result");
            return;
        }

        // Results are buffered until resultCount have arrived. With resultCount 0 or 1, the first
        // result is used at once.
        voconResults.add(voconresult);
        if(voconResults.size() >= resultCount) {

            // Starts from the first result. Because of >=, ties go to the later result:
            // confidences 40, 70, 70 pick the third.
            VoconResult voconresult1 = (VoconResult)voconResults.remove(0);
            for(Iterator iterator = voconResults.iterator(); iterator.hasNext();) {

                VoconResult voconresult2 = (VoconResult)iterator.next();
                int i = voconresult1.getConfidence();
                int j = voconresult2.getConfidence();
                new StringBuilder("Current confidence: ").append(j).append(" ,last best confidence: ").append(i);
                if(j >= i)
                    voconresult1 = voconresult2;
            }

            // The raw result is stored uninterpreted, so builds go through CompositeBuildTask by
            // way of dispatchLocalResult.
            state.localResult = voconresult1;
            if(state.cloudRecognizer != null) {

                List list = new ArrayList(3);
                // A false return drops the cloud side after processResult, so the local result is
                // built alone below.
                boolean flag = interpreter.processForCloud(voconresult1, list);
                for(Iterator iterator1 = list.iterator(); iterator1.hasNext(); state.cloudRecognizer.sendParam((DataParam)iterator1.next()));
                state.cloudRecognizer.processResult();
                if(!flag)
                    state.cloudRecognizer = null;
            }
            // Cleared before the build check, so the cloud listener can build once its reply
            // arrives.
            state.listening = false;
            if(state.cloudRecognizer == null)
            {

                recognizer.releasePipes();
                // finished is true: this local-driven build is the last one for the session.
                HybridRecognizer2.dispatchLocalResult(recognizer, state, state.localResult, state.cloudResults, state.cloudError, true, listener);
                return;
            }
        }
    }

    public final void onError(VoconError voconerror)
    {
        // One error ends the local side, split the same way as LocalResultListener.reportError.
        if(!state.listening) {
            Logger.error(recognizer, "Got unexpected Vocon error");
            return;
        }
        state.listening = false;
        recognizer.releasePipes();
        if(state.cloudRecognizer == null) {

            HybridRecognitionError hybridrecognitionerror = new HybridRecognitionError();
            hybridrecognitionerror.setVoconError(voconerror);
            hybridrecognitionerror.setLocalInterpretError(null);
            HybridRecognizer2.notifyError(recognizer, state, hybridrecognitionerror, listener);
            return;
        } else {

            state.voconError = voconerror;
            state.cloudRecognizer.processResult();
            return;
        }
    }
}
