package com.ixnotec.dragon.toolkit.recognition;

import java.util.List;

/**
 * Interprets recognition results from the speech recognition engines into a
 * standard form.
 * 
 */
public interface RecognitionInterpreter<T>
{
    /**
     * Interprets a recognition result.
     *
     * @param obj recognition result
     * @return InterpretedRecognition
     * @throws InterpretException Exception that occurs in an interpreter
     */
    public InterpretedRecognition getInterpretedResult(T obj) throws InterpretException;

    /**
     * The list of ids that need a result update
     *
     * @param result recognition result
     * @return List of ids needing an update
     */
    public List getUpdateRequiredList(T result);

    /**
     * Implement to decide whether a recognition result needs further processing over the cloud
     * 
     * @param result recognition result to be processed
     * @param updateResults Results of the update procedure
     * @return true if the result should be processed for cloud usage
     */
    boolean processForCloud(T result, List<InterpretedRecognition> updateResults);
}
