/*
 * Holds the DSP controller's auto-enable, connection retry, request timeout and model path
 * settings as public fields that start with built-in defaults. load reads every field from a
 * SharedPreferences in one pass. onSharedPreferenceChanged refreshes only the field whose key
 * changed. Each field's initial value matches the default passed to its preference getter, so a
 * missing key gives the same result whether load ran or not. PreferenceChangeListener forwards
 * each change here before acting on the new model paths.
 */
package com.motorola.audiomonitor.service;

import android.content.SharedPreferences;

/**
 * Settings of the DSP controller, read from shared preferences and kept
 * up to date on preference changes.
 */
public class AudioMonitorSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    public boolean autoEnable = true;
    public int connectionRetryTimeout = 5000;
    public int connectionMaxRetries = 100;
    public int requestTimeout = 60000;
    
    /**
     * An empty model path means no model is selected; PreferenceChangeListener queues a load only
     * for a non-empty path.
     */
    public String acousticModel = "";
    public String languageModel = "";
            
    public void load(SharedPreferences preferences) {
        this.autoEnable = preferences
                .getBoolean("autoenable", true);
        this.connectionRetryTimeout = preferences
                .getInt("connectionretrytimeout", 5000);
        this.connectionMaxRetries = preferences.getInt(
                "connectionmaxretries", 100);
        this.requestTimeout = preferences.getInt("requesttimeout", 60000);
        
        this.acousticModel = preferences.getString("acousticmodel", "");
        this.languageModel = preferences.getString("languagemodel", "");
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The constant is compared with equals against the key, so a null key matches no branch,
        // and unknown keys change nothing.
        if ("autoenable".equals(key)) {
            this.autoEnable = preferences.getBoolean("autoenable", true);
        } else if ("connectionretrytimeout".equals(key)) {
            this.connectionRetryTimeout = preferences.getInt("connectionretrytimeout", 5000);
        } else if ("connectionmaxretries".equals(key)) {
            this.connectionMaxRetries = preferences.getInt("connectionmaxretries", 100);
        } else if ("requesttimeout".equals(key)) {
            this.requestTimeout = preferences.getInt("requesttimeout", 60000);
            
        } else if ("acousticmodel".equals(key)) {
            this.acousticModel = preferences.getString("acousticmodel", "");
        } else if ("languagemodel".equals(key)) {
            this.languageModel = preferences.getString("languagemodel", "");
        }
    }

}
