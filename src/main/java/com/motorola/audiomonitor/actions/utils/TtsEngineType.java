/*
 * Synthesis modes whose names prefix utterance ids and are read back with valueOf in parseIndex.
 */
package com.motorola.audiomonitor.actions.utils;

enum TtsEngineType {
    NETWORK,
    EMBEDDED
}
