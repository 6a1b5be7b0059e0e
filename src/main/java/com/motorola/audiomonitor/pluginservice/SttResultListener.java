/*
 * Callback contract for speech recognition output: raw JSON results that report a boolean outcome,
 * and n-best texts with their scores.
 */
package com.motorola.audiomonitor.pluginservice;

import org.json.JSONObject;

public interface SttResultListener {
    public boolean onNuanceResults(JSONObject result);

    public void onRecognitionResults(String type, int nbest, float[] score, String[] words);
}
