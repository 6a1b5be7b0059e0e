/*
 * Handles the local recognizer's result and error for an interpreted hybrid session. A local
 * result is interpreted into state.localRecognition. If a cloud leg is still open, the interpreter
 * chooses which DataParams to send and whether to keep waiting for the cloud, and processResult
 * tells the cloud side to finish. Listening then ends; with no cloud leg left the combined result
 * is dispatched at once, otherwise CloudInterpretListener dispatches when the cloud answers. Local
 * errors are reported right away when no cloud leg remains, or stored for the cloud side to
 * include.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.DataParam;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.vocon.VoconError;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;
import com.ixnotec.dragon.toolkit.vocon.VoconResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LocalResultListener
    implements VoconRecognizer.ResultListener
{

    final HybridRecognizer2 recognizer;
    final RecognitionState state;
    final RecognitionInterpreter interpreter;
    final InterpretedRecognitionCombiner combiner;
    final HybridRecognizerListener listener;

    LocalResultListener(HybridRecognizer2 recognizer, RecognitionState state, RecognitionInterpreter interpreter, InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener)
    {
        
        this.recognizer = recognizer;
        this.state = state;
        this.interpreter = interpreter;
        this.combiner = combiner;
        this.listener = listener;
    }

    public final void onResult(VoconResult voconResult)
    {
        // Once listening has ended, through end of speech, an earlier result or an error, any
        // further callback is only logged.
        if(!state.listening) {
            Logger.error(recognizer, "Got unexpected Vocon result");
            return;
        }

        try {

            state.localRecognition = interpreter.getInterpretedResult(voconResult);
        } catch(InterpretException e) {

            // An interpretation failure is treated as a local error with a null VoconError.
            reportError(null, e);
            return;
        }
        if(state.cloudRecognizer != null) {

            // 3 is only the starting capacity; processForCloud may add any number of params.
            List params = new ArrayList(3);
            boolean keepCloud = interpreter.processForCloud(voconResult, params);
            // Every param is sent in list order before processResult is called.
            for(Iterator iterator = params.iterator(); iterator.hasNext(); state.cloudRecognizer.sendParam((DataParam)iterator.next()));
            state.cloudRecognizer.processResult();
            // With keepCloud false the cloud leg is dropped. Its later callbacks hit
            // CloudInterpretListener's null guard, and below the local recognition is dispatched
            // with whatever cloudRecognition already holds.
            if(!keepCloud)
                state.cloudRecognizer = null;
        }
        // This is set before the check so that a cloud callback arriving later sees listening
        // false and dispatches by itself.
        state.listening = false;
        if(state.cloudRecognizer == null) {

            recognizer.releasePipes();
            HybridRecognizer2.dispatchCombinedResult(recognizer, state, state.localRecognition, state.cloudRecognition, combiner, listener);
            return;
        }
    }

    public final void onError(VoconError voconError)
    {
        reportError(voconError, null);
    }

    private void reportError(VoconError voconError, InterpretException interpretError)
    {
        if(!state.listening) {
            Logger.error(recognizer, "Got unexpected Vocon error");
            return;
        }
        state.listening = false;
        recognizer.releasePipes();
        // Without a cloud leg, the local error is final.
        if(state.cloudRecognizer == null) {

            HybridRecognitionError hybridError = new HybridRecognitionError();
            hybridError.setVoconError(voconError);
            hybridError.setLocalInterpretError(interpretError);
            HybridRecognizer2.notifyError(recognizer, state, hybridError, listener);
            return;
        } else {

            // The error is kept so that a later cloud error can report it. If the cloud succeeds
            // instead, its result is combined with the current localRecognition.
            state.voconError = voconError;
            state.cloudRecognizer.processResult();
            return;
        }
    }
}
