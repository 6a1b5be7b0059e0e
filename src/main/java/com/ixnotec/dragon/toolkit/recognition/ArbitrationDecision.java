/*
 * Names the five arbitration outcomes, matching the decision labels VoconArbitrationInterpreter
 * chooses.
 */
package com.ixnotec.dragon.toolkit.recognition;

public enum ArbitrationDecision
{
    LOCAL,
    OPEN_SPEECH,
    OUT_OF_GRAMMAR,
    DECOY_GRAMMAR,
    NOISE
}
