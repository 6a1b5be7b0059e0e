package com.ixnotec.dragon.toolkit.nvsl;

/**
 * Text-independent (any speech) or text-dependent (a fixed phrase) speaker identification.
 */
enum RecognitionMode {
    TI_MODE,
    TD_MODE
}
