package com.motorola.audiomonitor.uis;

/**
 * How the unlock prompt behaves: secure keyguard, cancel link shown, spoken PIN accepted.
 */
public class PromptConfig {
    final boolean secure;
    final boolean enableCancel;
    final boolean enableVoicePin;

    PromptConfig(boolean secure, boolean enableCancel, boolean enableVoicePin) {
        this.secure = secure;
        this.enableCancel = enableCancel;
        this.enableVoicePin = enableVoicePin;
    }

    public boolean isVoicePinEnabled() {
        return enableVoicePin;
    }
}
