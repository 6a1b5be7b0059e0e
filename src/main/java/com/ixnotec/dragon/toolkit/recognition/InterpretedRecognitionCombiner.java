package com.ixnotec.dragon.toolkit.recognition;

/**
 * Combines the interpreted local and remote results of one recognition into one result.
 */
public interface InterpretedRecognitionCombiner {
    InterpretedRecognition combine(InterpretedRecognition local, InterpretedRecognition remote)
            throws InterpretException;
}
