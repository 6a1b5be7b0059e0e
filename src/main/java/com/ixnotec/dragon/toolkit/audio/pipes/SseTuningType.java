package com.ixnotec.dragon.toolkit.audio.pipes;

/**
 * Which speech signal enhancement algorithms run: echo cancellation, noise suppression and beam
 * forming, alone or together. DEFAULT runs echo cancellation and noise suppression.
 */
public enum SseTuningType {
    NONE,
    ECHO_CANCEL,
    NOISE_SUPPRESS,
    BEAM_FORMING,
    ECHO_AND_NOISE,
    ECHO_AND_BEAM,
    NOISE_AND_BEAM,
    ECHO_NOISE_BEAM,
    DEFAULT
}
