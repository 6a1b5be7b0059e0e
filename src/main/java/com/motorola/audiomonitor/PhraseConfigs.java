package com.motorola.audiomonitor;

import android.content.Context;

/**
 * Static configurations for phrase recognition options.
 */
public class PhraseConfigs {
    /** String to label logging messages from this class. */
    private static final String logTag = "AMonitor."
            + PhraseConfigs.class.getSimpleName();

    /**
     * Digit grammar word list.
     */
    private static final String[] phrases = {
        "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "zero", "enter", "oh", "*sil", "*any"
    };


    /**
     * Create recognizer configuration for recording training data.
     * @param context Android app context.
     * @return Built recognitionConfig.
     */
    public static RecognizerConfig createTrainingConfig(Context context) {
        RecognizerConfig.Builder builder = new RecognizerConfig.Builder();

        // Training accepts any score and keeps one result, with phrase spotting on and a 500 ms
        // minimum duration.
        builder.setRecogThreshold(0.0f);
        builder.setPhraseSpot(true);
        builder.setNBest(1);
        builder.setRecogMinDuration(500.0f);
        // The A offset comes from a resource integer read on each call and cast to float.
        builder.setPhrasespotParamAOffset((float)context.getResources().getInteger(R.integer.fixed_trigger_training_param_a));
        builder.setRecogMode(RecognizerConfig.MODE_RECOGNITION_ONLY);

        return builder.build();
    }

    /**
     * Create recognizer configuration for a fixed phrase grammar.
     * @param grammarLabel Grammar name.
     * @param id Words of the grammar.
     * @return Build recognizerConfig.
     */
    public static RecognizerConfig createGrammarConfig(String grammarLabel,
            String[] id) {
        RecognizerConfig.Builder builder = new RecognizerConfig.Builder();

        builder.setGrammar(grammarLabel);
        builder.setWords(id);
        builder.setRecogThreshold(0.0f);
        builder.setPhraseSpot(true);
        builder.setNBest(1);
        // Grammar configs use a fixed A offset of -300 rather than a resource value as in
        // training.
        builder.setPhrasespotParamAOffset(-300.0f);
        builder.setRecogMode(RecognizerConfig.MODE_RECOGNITION_ONLY);

        return builder.build();
    }

    /**
     * Create recognizer configuration for recording UDT training data.
     * @param context Android app Context.
     * @return Built recognizerConfig;
     */
    public static RecognizerConfig createUdtTrainingConfig(Context context) {
        RecognizerConfig.Builder builder = new RecognizerConfig.Builder();
        builder.setUdt(true);
        builder.setNBest(1);
        builder.setRecogMinDuration(500.0f);
        builder.setUdtParamAStart((float)context.getResources().getInteger(
                R.integer.udt_training_param_a));
        builder.setUdtParamBStart((float)context.getResources().getInteger(
                R.integer.udt_training_param_b));
        builder.setUdtDurMinFactor((float)context.getResources().getInteger(
                R.integer.udt_dur_min_factor) / 10.0f);
        builder
                .setUdtSampPerCatWithin((float)context.getResources().getInteger(
                        R.integer.udt_samp_per_cat_within));
        // UDT configs use recognition mode 2; the phrase-only configs above use mode 1.
        builder.setRecogMode(RecognizerConfig.MODE_SPEECH_DETECTION_AND_RECOGNITION);

        return builder.build();
    }

    /**
     * Create recognizer configuration for general-purpose phrase+UDT recognition.
     * @return Built recognizerConfig.
     */
    public static RecognizerConfig createPhraseUdtConfig() {
        RecognizerConfig.Builder builder = new RecognizerConfig.Builder();

        builder.setPhraseSpot(true);
        builder.setUdt(true);
        builder.setNBest(1);
        // Unlike the training and grammar configs, this one sets a nonzero recognition threshold
        // and a verification threshold.
        builder.setRecogThreshold(900.0f);
        builder.setVerificationThreshold(0.45f);
        builder.setPhrasespotDelay(30.0f);
        builder.setRecogMode(RecognizerConfig.MODE_SPEECH_DETECTION_AND_RECOGNITION);

        return builder.build();
    }
}
