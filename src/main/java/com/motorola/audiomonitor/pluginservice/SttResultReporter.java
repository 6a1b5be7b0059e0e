/*
 * Sends speech-to-text test results to the plugin host as JSON text. Each entry point wraps its
 * data in a one-key object and passes the string to sendMessage, which hands it to
 * host.notifyInfo. A send happens only when host is non-null and its plugin name starts with
 * "SttTest"; otherwise the methods return false or do nothing. onNuanceResults also requires
 * host.hasBitFour().
 */
package com.motorola.audiomonitor.pluginservice;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback object that handles results for STT test.
 */
public class SttResultReporter implements SttResultListener {

    public final TriggerNotifier engine;
    public final AudioPlugin config;
    public final BufferedAudioSink registry;
    public final PluginSession host;

    SttResultReporter(TriggerNotifier engine, AudioPlugin config, BufferedAudioSink registry, PluginSession host) {
        this.engine = engine;
        this.config = config;
        this.registry = registry;
        this.host = host;
    }

    private boolean isSttTest() {
        return (host != null && host.getPluginName().startsWith("SttTest"));
    }

    @Override
    public boolean onNuanceResults(JSONObject jsonResult) {
        if (host.hasBitFour()) {
            return sendJsonResult("nuance_results", jsonResult);
        }

        return false;
    }

    /**
     * Rounds each float to the nearest int. For example, (120.4, 980.6, 1500.0) sends
     * {"speech_detection_results":{"start_of_speech":120,"end_of_speech":981,"clip":1500}}. A
     * JSONException is logged, and the partly filled object is still sent.
     */
    public boolean sendSpeechDetectionResult(float startTs, float endTs, float clipLength) {
        boolean result = false;

        if (isSttTest()) {
            JSONObject json = new JSONObject();
            try {
                json.put("start_of_speech", Math.round(startTs));
                json.put("end_of_speech", Math.round(endTs));
                json.put("clip", Math.round(clipLength));
            } catch (JSONException e) {
                Log.e(InputPluginService.TAG, "recordSpeechDetectionResult", e);
            }

            final String key = "speech_detection_results";
            result = sendJsonResult(key, json);
        }

        return result;
    }

    @Override
    public void onRecognitionResults(String key, int count, float[] score, String[] words) {
        if (isSttTest()) {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", words[i]);
                    jsonObject.put("score", score[i]);
                    jsonArray.put(jsonObject);
                }
                json.put(key, jsonArray);
                sendMessage(json.toString());
            } catch (JSONException e) {
                Log.e(InputPluginService.TAG, "Failed to set parameter for " + key);
            }
        }
    }

    /**
     * Returns false for a null value or outside an STT test; otherwise it returns the result of
     * sendMessage.
     */
    public boolean sendJsonResult(String key, JSONObject value) {
        boolean result = false;

        if (isSttTest() && value != null) {
            JSONObject json = new JSONObject();
            try {
                json.put(key, value);
                result = sendMessage(json.toString());
            } catch (JSONException e) {
                Log.e(InputPluginService.TAG, "Failed to set parameter for " + key);
            }
        }

        return result;
    }

    /**
     * Returns true once notifyInfo has been called; no answer from the host is checked.
     */
    public boolean sendMessage(String value) {
        boolean result = false;

        if (isSttTest()) {
            host.notifyInfo(value);
            result = true;
        }

        return result;
    }
}
