/*
 * Listener returned when no plugin session is active; it reports JSON results as handled by
 * returning true and discards recognition results.
 */
package com.motorola.audiomonitor.pluginservice;

import org.json.JSONObject;

final class NoOpPluginListener implements SttResultListener {
    @Override
    public boolean onNuanceResults(JSONObject json) {
        return true;
    }

    @Override
    public void onRecognitionResults(String phrase, int confidence, float[] scores,
            String[] options) {
    }
}
