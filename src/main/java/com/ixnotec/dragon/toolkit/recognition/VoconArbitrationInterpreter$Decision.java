package com.ixnotec.dragon.toolkit.recognition;

/**
 * These are the arbitration outcomes matching the labels chosen in processForCloud.
 */
public enum VoconArbitrationInterpreter$Decision
{
    LOCAL,
    OPEN_SPEECH,
    OUT_OF_GRAMMAR,
    DECOY_GRAMMAR,
    NOISE
}
