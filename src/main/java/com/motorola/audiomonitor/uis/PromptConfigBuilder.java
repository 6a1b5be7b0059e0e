/*
 * Collects the three prompt flags through chained setters and passes them to PromptConfig's
 * package-private constructor in build.
 */
package com.motorola.audiomonitor.uis;

/**
 * Builds a PromptConfig; every option is off unless set.
 */
public class PromptConfigBuilder {
    private boolean secure;
    private boolean enableCancel;
    private boolean enableVoicePin;

    public PromptConfigBuilder setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public PromptConfigBuilder setEnableCancel(boolean enableCancel) {
        this.enableCancel = enableCancel;
        return this;
    }

    public PromptConfigBuilder setEnableVoicePin(boolean enableVoicePin) {
        this.enableVoicePin = enableVoicePin;
        return this;
    }

    /**
     * Each call makes a new PromptConfig from the current flags, so configs already built keep
     * their values after later setter calls.
     */
    public PromptConfig build() {
        return new PromptConfig(secure, enableCancel, enableVoicePin);
    }
}
