/*
 * Exposes the prompter's current sample rate to the prompt view through ValueSupplier.
 */
package com.motorola.audiomonitor.actions.utils;

class SampleRateProvider implements ValueSupplier {

    final VoicePrompter prompter;

    SampleRateProvider(VoicePrompter prompter) {
        this.prompter = prompter;
    }

    @Override
    public int getValue() {
        return prompter.getSampleRate();
    }
}
