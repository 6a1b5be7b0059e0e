/*
 * Passes preference changes on to the DSP controller. Every change first updates service.config. A
 * change to either model key then queues request 203 or 204 with the new path, so the load goes
 * through the current state handler like any other request. A path changed to empty queues
 * nothing.
 */
package com.motorola.audiomonitor.service;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    private final DspController service;
    
    PreferenceChangeListener(DspController service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences,
            String key) {
        // config is updated first, so the model paths read below already hold the new values.
        service.config.onSharedPreferenceChanged(preferences, key);

        // Load a newly selected model
        if ("acousticmodel".equals(key)) {
            // An empty path is treated as no model, so no load request is queued for it.
            if (!service.config.acousticModel
                    .equals("")) {
                service.addRequest(203, 0, 0,
                        service.config.acousticModel);
            }

        } else if ("languagemodel".equals(key)) {
            if (!service.config.languageModel
                    .equals("")) {
                service.addRequest(204, 0, 0,
                        service.config.languageModel);
            }
        }
    }

}
