package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.vocon.VoconResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Determines which results returned by VoCon recognizer to send to the cloud.
 * 
 */
public class VoconArbitrationInterpreter implements RecognitionInterpreter
{
    /**
     * Whether an out-of-grammar result is reported as decoy grammar.
     */
    protected boolean _isDecoyGrammar;

    /**
     * The cast throws ClassCastException for anything that is not a LocalRecognitionResult.
     */
    public InterpretedRecognition getInterpretedResult(Object result)
    {
        return getInterpretedResult((LocalRecognitionResult) result);
    }

    /**
     * @see RecognitionInterpreter#getUpdateRequiredList(Object)
     */
    public List getUpdateRequiredList(Object result)
    {
        return getUpdateRequiredList((LocalRecognitionResult) result);
    }

    /*
     * @see RecognitionInterpreter#processForCloud(Object,List)
     */
    public boolean processForCloud(Object result, List updateRequiredList)
    {
        return processForCloud((LocalRecognitionResult) result, updateRequiredList);
    }

    /**
     * Not supported; resets the decoy grammar flag and returns {@code null}.
     * 
     * @param voconResult
     *        Result returned by VoCon recognizer
     * @return {@code null}
     */
    public InterpretedRecognition getInterpretedResult(LocalRecognitionResult voconResult)
    {
        Preconditions.checkArgument("voconResult", "instanceof VoconResult", voconResult instanceof VoconResult);
        // Within this class the flag is only ever cleared here. Because it is protected,
        // subclasses may set it to change the out-of-grammar label.
        _isDecoyGrammar = false;
        return null;
    }

    /**
     * Determines whether to process a VoCon result in the cloud.
     * 
     * @param localResult
     *        Result returned by VoCon recognizer.
     * @param updateResults
     *        Unused.
     * @return {@code true} if the VoCon result was out-of-grammar, speech with no
     *         choices, or generic speech. {@code false} otherwise.
     */
    public boolean processForCloud(LocalRecognitionResult localResult, List updateResults)
    {
        Preconditions.checkArgument("voconResult", "instanceof VoconResult", localResult instanceof VoconResult);
        String decisionMsg;
        boolean sendToCloud = false;

        VoconResult voconResult = (VoconResult) localResult;
        // The checks run in priority order: out-of-grammar before noise, noise before open speech.
        // Only the first match decides.
        if (voconResult.isOutOfGrammar())
        {
            decisionMsg = _isDecoyGrammar ? "decoy-grammar" : "out-of-grammar";
            sendToCloud = true;
        }
        else if (voconResult.isSpeech() && voconResult.getChoiceCount() == 0)
        {
            // Speech with zero choices is labelled noise and still sent to the cloud.
            decisionMsg = "noise";
            sendToCloud = true;
        }
        else if (voconResult.hasGenericSpeech(0))
        {
            decisionMsg = "open-speech";
            sendToCloud = true;
        }
        else
        {
            // Only the local decision keeps the result on the device, so false is returned.
            decisionMsg = "local";
        }

        new StringBuilder("\"vocon_decision\" = \"").append(decisionMsg).append("\"");

        return sendToCloud;
    }

    /**
     * VoCon does not support updates.
     * 
     * @param result
     *        Result returned by VoCon recognizer.
     * @return Empty list.
     */
    public List getUpdateRequiredList(LocalRecognitionResult result)
    {
        // A new empty list is returned on each call, so callers can modify it without affecting
        // later calls.
        List ret = new ArrayList(0);
        return ret;
    }

}
