package com.motorola.audiomonitor.utils;

/**
 * The configuration the speech engine is initialized with: its debug output (grammar dumps,
 * verbose engine logging) follows the app's debug flag.
 */
class EngineConfig {
    static boolean getConfig() {
        return EulaManager.enabled;
    }
}
