package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionResult;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;

/**
 * Interprets the cloud result for the HybridBuildTask path. The first result or error ends the
 * cloud side.
 */
final class CloudInterpretListener
    implements CloudRecognizer.Listener
{

    final HybridRecognizer2 recognizer;
    final RecognitionState state;
    final RecognitionInterpreter interpreter;
    final InterpretedRecognitionCombiner combiner;
    final HybridRecognizerListener listener;

    CloudInterpretListener(HybridRecognizer2 hybridrecognizer2, RecognitionState recognitionstate, RecognitionInterpreter recognitioninterpreter, InterpretedRecognitionCombiner interpretedrecognitioncombiner, HybridRecognizerListener hybridrecognizer_listener)
    {
        
        recognizer = hybridrecognizer2;
        state = recognitionstate;
        interpreter = recognitioninterpreter;
        combiner = interpretedrecognitioncombiner;
        listener = hybridrecognizer_listener;
    }

    public final void onResult(CloudRecognitionResult cloudrecognitionresult)
    {
        // A result that arrives after the cloud side ended is logged and ignored.
        if(state.cloudRecognizer == null) {
            Logger.error(recognizer, "Got unexpected Cloud result");
            return;
        }
        try {
            // Both calls must succeed. If getUpdateRequiredList throws, reportError builds with a
            // null cloud recognition.
            state.cloudRecognition = interpreter.getInterpretedResult(cloudrecognitionresult);
            state.updateRequired = interpreter.getUpdateRequiredList(cloudrecognitionresult);
        } catch(InterpretException e) {

            reportError(null, e);
            return;
        }
        // Cleared only after a successful interpretation, because reportError needs a non-null
        // cloudRecognizer to proceed.
        state.cloudRecognizer = null;

        // Builds now if the local side is done, or at once when notifyEveryResult is set.
        // Otherwise the local listener builds later.
        if(!state.listening || state.notifyEveryResult) {
            recognizer.releasePipes();
            HybridRecognizer2.dispatchCombinedResult(recognizer, state, state.localRecognition, state.cloudRecognition, combiner, listener);
            return;
        }
    }

    public final void onError(CloudRecognitionError cloudrecognitionerror)
    {
        reportError(cloudrecognitionerror, null);
    }

    /**
     * Either the cloud error or the interpret exception is set, and the other is null.
     */
    private void reportError(CloudRecognitionError cloudrecognitionerror, InterpretException interpretexception)
    {
        if(state.cloudRecognizer == null) {
            Logger.error(recognizer, "Got unexpected Cloud error");
            return;
        }
        state.cloudRecognizer = null;
        if(!state.listening || state.notifyEveryResult) {

            recognizer.releasePipes();
            // With a local recognition, the build uses the local side only. Otherwise the error
            // carries any earlier Vocon error together with the cloud failure.
            if(state.localRecognition != null) {

                HybridRecognizer2.dispatchCombinedResult(recognizer, state, state.localRecognition, 
                    null, combiner, listener);
                return;
            } else {

                HybridRecognitionError hybridrecognitionerror = new HybridRecognitionError();
                hybridrecognitionerror.setVoconError(state.voconError);
                hybridrecognitionerror.setCloudError(cloudrecognitionerror);
                hybridrecognitionerror.setCloudInterpretError(interpretexception);
                HybridRecognizer2.notifyError(recognizer, state, hybridrecognitionerror, listener);
                return;
            }
        }
    }
}
