package com.ixnotec.dragon.toolkit.edr;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the dictation engine: its language, and further engine settings by name.
 */
public class EdrConfig {
    private final Map<String, String> settings = new HashMap<String, String>();

    public EdrConfig(String language) {
        settings.put("language", language);
    }

    public void setSetting(String name, String value) {
        settings.put(name, value);
    }

    /** All settings, the language under "language". */
    public Map<String, String> getSettings() {
        return new HashMap<String, String>(settings);
    }
}
