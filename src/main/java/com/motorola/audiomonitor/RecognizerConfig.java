/*
 * Immutable set of speech recognizer settings, built through the nested Builder. A caller creates
 * a Builder, which starts from fixed defaults, changes the values it needs with setters, and then
 * calls build, which copies each builder field into a final field here. Some values have no setter
 * and are fixed constants: the two phrase spot beams, the enroll count, the training sample count
 * and the long silence. Many float defaults are NaN, and their getters return NaN unchanged when
 * no setter was called.
 */
package com.motorola.audiomonitor;

public class RecognizerConfig {
    /**
     * Values for setRecogMode. The builder defaults to MODE_SPEECH_DETECTION_ONLY, which is 0.
     */
    public static final int MODE_RECOGNITION_ONLY = 1;
    public static final int MODE_SPEECH_DETECTION_AND_RECOGNITION = 2;
    public static final int MODE_SPEECH_DETECTION_ONLY = 0;
    private final int mAudioSampleRate;
    private final float mEnrollThreshold;
    private final float mESilenceT;
    private final float mESpeechT;
    private final String mGrammar;
    /**
     * Both phrase spot beams are constants that the builder cannot change: 100 for the absolute
     * beam and 50 for the other.
     */
    private final float mPhrasespotAbsBeam = 100.0f;
    private final float mPhrasespotBeam = 50.0f;
    private final float mPhrasespotDelay;
    private final float mPhrasespotParamAOffset;
    private final boolean mPhraseSpot;
    private final int mNBest;
    /**
     * Fixed values: getNumEnroll always returns 3, and getNumTrainingSample always returns 1024.
     */
    private final int mNumEnroll = 3;
    private final int mNumTrainingSample = 1024;
    /**
     * Both arrays are kept by reference from the builder. A later change to an array passed to
     * setWords or setPronuns shows through every config built with it.
     */
    private final String[] mPronuns;
    private final String[] mWords;
    private final int mRecogMode;
    private final float mLongTermMs;
    /**
     * Constant 20000. It is the only recognition timing that is not taken from the builder.
     */
    private final float mRecogLSilence = 20000.0f;
    private final float mRecogMaxRecord;
    private final float mRecogMinDuration;
    private final float mRecogTSilence;
    private final float mRecogThreshold;
    private final float mShortTermMs;
    private final float mSearchAny;
    private final float mSearchBeam;
    private final float mSearchGarbage;
    private final float mSearchNota;
    private final boolean mUdt;
    private final float mUdtMinDuration;
    private final float mUdtParamAStart;
    private final float mUdtParamBStart;
    private final float mUdtSampPerCatWithin;
    private final float mVerificationThreshold;
    /**
     * mEpqEnable is a float, not a boolean. The builder sets it to 0 and mEpqMin to -5.
     */
    private final float mEpqEnable, mEpqMin;

    /**
     * Package-private, so instances come only from Builder.build. Fields are copied one by one, so
     * adding a setting needs a final field, a Builder field and a copy line here.
     */
    RecognizerConfig(RecognizerConfig.Builder b) {
        this.mGrammar = b.mGrammar;
        this.mWords = b.mWords;
        this.mPronuns = b.mPronuns;
        this.mPhraseSpot = b.mPhraseSpot;
        this.mUdt = b.mUdt;
        this.mNBest = b.mNBest;
        this.mRecogMode = b.mRecogMode;
        this.mAudioSampleRate = b.mAudioSampleRate;
        this.mRecogThreshold = b.mRecogThreshold;
        this.mEnrollThreshold = b.mEnrollThreshold;
        this.mVerificationThreshold = b.mVerificationThreshold;
        this.mPhrasespotParamAOffset = b.mPhrasespotParamAOffset;
        this.mUdtParamAStart = b.mUdtParamAStart;
        this.mUdtParamBStart = b.mUdtParamBStart;
        this.mUdtMinDuration = b.mUdtMinDuration;
        this.mUdtSampPerCatWithin = b.mUdtSampPerCatWithin;
        this.mRecogMinDuration = b.mRecogMinDuration;
        this.mRecogTSilence = b.mRecogTSilence;
        this.mRecogMaxRecord = b.mRecogMaxRecord;
        this.mPhrasespotDelay = b.mPhrasespotDelay;
        this.mSearchBeam = b.mSearchBeam;
        this.mSearchGarbage = b.mSearchGarbage;
        this.mSearchAny = b.mSearchAny;
        this.mSearchNota = b.mSearchNota;
        this.mESilenceT = b.mESilenceT;
        this.mESpeechT = b.mESpeechT;
        this.mShortTermMs = b.mShortTermMs;
        this.mLongTermMs = b.mLongTermMs;
        this.mEpqEnable = b.mEpqEnable;
        this.mEpqMin = b.mEpqMin;
    }

    /**
     * Null unless setGrammar was called, because the builder sets no default grammar.
     */
    public String getGrammar() {
        return this.mGrammar;
    }

    public float getSearchBeam() {
        return this.mSearchBeam;
    }

    public float getSearchGarbage() {
        return this.mSearchGarbage;
    }

    public float getSearchAny() {
        return this.mSearchAny;
    }

    public float getSearchNota() {
        return this.mSearchNota;
    }

    public float getRecogLSilence() {
        return this.mRecogLSilence;
    }

    public float getRecogTSilence() {
        return this.mRecogTSilence;
    }

    public float getRecogMaxRecord() {
        return this.mRecogMaxRecord;
    }

    public float getRecogMinDuration() {
        return this.mRecogMinDuration;
    }

    public float getPhrasespotBeam() {
        return this.mPhrasespotBeam;
    }

    public float getPhrasespotParamAOffset() {
        return this.mPhrasespotParamAOffset;
    }

    public float getUdtParamAStart() {
        return this.mUdtParamAStart;
    }

    public float getUdtParamBStart() {
        return this.mUdtParamBStart;
    }

    /**
     * Returns the value given to setUdtDurMinFactor, which is stored in the field mUdtMinDuration.
     * It is NaN by default.
     */
    public float getUdtDurMinFactor() {
        return this.mUdtMinDuration;
    }

    public float getUdtSampPerCatWithin() {
        return this.mUdtSampPerCatWithin;
    }

    public float getPhrasespotAbsBeam() {
        return this.mPhrasespotAbsBeam;
    }

    public float getPhrasespotDelay() {
        return this.mPhrasespotDelay;
    }

    /**
     * Returns the array the builder received, not a copy. It is null when setWords was never
     * called, and the same holds for getPronuns.
     */
    public String[] getWords() {
        return this.mWords;
    }

    public String[] getPronuns() {
        return this.mPronuns;
    }

    public boolean isPhraseSpot() {
        return this.mPhraseSpot;
    }

    public int getNBest() {
        return this.mNBest;
    }

    public int getRecogMode() {
        return this.mRecogMode;
    }

    public int getAudioSampleRate() {
        return this.mAudioSampleRate;
    }

    public float getRecogThreshold() {
        return this.mRecogThreshold;
    }

    public boolean isUdt() {
        return this.mUdt;
    }

    public int getNumEnroll() {
        return this.mNumEnroll;
    }

    public int getNumTrainingSample() {
        return this.mNumTrainingSample;
    }

    public float getEnrollThreshold() {
        return this.mEnrollThreshold;
    }

    public float getVerificationThreshold() {
        return this.mVerificationThreshold;
    }

    public float getESilenceT() {
        return this.mESilenceT;
    }

    public float getESpeechT() {
        return this.mESpeechT;
    }

    public float getShortTermMs() {
        return this.mShortTermMs;
    }

    public float getLongTermMs() {
        return this.mLongTermMs;
    }

    /**
     * Defaults are 0 and -5.0, set in the Builder constructor.
     */
    public float getEpqEnable() { return this.mEpqEnable; }

    public float getEpqMin() { return this.mEpqMin; }

    /**
     * Mutable holder with no synchronization. Setters return void, so calls cannot be chained.
     * build may be called more than once, and each call captures the current values in a new
     * config.
     */
    public static class Builder {

        String mGrammar;
        int mAudioSampleRate;
        boolean mPhraseSpot;
        float mPhrasespotDelay;
        float mPhrasespotParamAOffset;
        boolean mUdt;
        int mNBest;
        String[] mPronuns;
        float mRecogMaxRecord;
        float mRecogMinDuration;
        int mRecogMode;
        float mRecogThreshold;
        float mRecogTSilence;
        float mSearchBeam;
        float mSearchGarbage;
        float mSearchAny;
        float mSearchNota;
        float mUdtMinDuration;
        float mUdtParamAStart;
        float mUdtParamBStart;
        float mUdtSampPerCatWithin;
        float mEnrollThreshold;
        float mVerificationThreshold;
        float mESilenceT;
        float mESpeechT;
        float mShortTermMs;
        float mLongTermMs;
        float mEpqEnable;
        float mEpqMin;
        String[] mWords;

        /**
         * Defaults: phrase spotting and udt off, one best result, speech detection only, 16000 Hz
         * audio, recognition threshold 0, enroll threshold 0.0001, verification threshold 0.6,
         * minimum duration 100, trailing silence 500, maximum record 10000, phrase spot delay 30,
         * search beam 100, and garbage, any and nota weights of 0.5 each.
         */
        public Builder() {
            this.mPhraseSpot = false;
            this.mUdt = false;
            this.mNBest = 1;
            this.mRecogMode = RecognizerConfig.MODE_SPEECH_DETECTION_ONLY;
            this.mAudioSampleRate = 16000;
            this.mRecogThreshold = 0.0f;
            this.mEnrollThreshold = 0.0001f;
            this.mVerificationThreshold = 0.6f;
            // NaN reaches the getter unless the matching setter is called. NaN compares unequal to
            // every value, itself included, so a reader has to test it with Float.isNaN, not ==.
            this.mPhrasespotParamAOffset = Float.NaN;
            this.mRecogMinDuration = 100;
            this.mRecogTSilence = 500;
            this.mRecogMaxRecord = 10000;
            this.mPhrasespotDelay = 30;
            this.mUdtParamAStart = Float.NaN;
            this.mUdtParamBStart = Float.NaN;
            this.mUdtMinDuration = Float.NaN;
            this.mUdtSampPerCatWithin = Float.NaN;
            this.mSearchBeam = 100.0f;
            this.mSearchGarbage = 0.5f;
            this.mSearchAny = 0.5f;
            this.mSearchNota = 0.5f;
            this.mESilenceT = Float.NaN;
            this.mESpeechT = Float.NaN;
            this.mShortTermMs = Float.NaN;
            this.mLongTermMs = Float.NaN;
            this.mEpqEnable = 0.0f;
            // The int literal -5 is widened to -5.0f.
            this.mEpqMin = -5;
        }

        public void setGrammar(String g) {
            this.mGrammar = g;
        }

        public void setPhraseSpot(boolean phraseSpot) {
            this.mPhraseSpot = phraseSpot;
        }

        public void setUdt(boolean udt) {
            this.mUdt = udt;
        }

        public void setSampleRate(int sampleRate) {
            this.mAudioSampleRate = sampleRate;
        }

        public void setNBest(int nBest) {
            this.mNBest = nBest;
        }

        public void setWords(String[] words) {
            this.mWords = words;
        }

        public void setPronuns(String[] pronuns) {
            this.mPronuns = pronuns;
        }

        public void setRecogMode(int recogMode) {
            this.mRecogMode = recogMode;
        }

        public void setRecogThreshold(float recogThreshold) {
            this.mRecogThreshold = recogThreshold;
        }

        public void setPhrasespotParamAOffset(float phrasespotParamAOffset) {
            this.mPhrasespotParamAOffset = phrasespotParamAOffset;
        }

        public void setUdtParamAStart(float udtParamAStart) {
            this.mUdtParamAStart = udtParamAStart;
        }

        public void setUdtParamBStart(float udtParamBStart) {
            this.mUdtParamBStart = udtParamBStart;
        }

        public void setUdtDurMinFactor(float udtDurMinFactor) {
            this.mUdtMinDuration = udtDurMinFactor;
        }

        public void setUdtSampPerCatWithin(float udtSampPerCatWithin) {
            this.mUdtSampPerCatWithin = udtSampPerCatWithin;
        }

        public void setEnrollThreshold(float enrollThreshold) {
            this.mEnrollThreshold = enrollThreshold;
        }

        public void setVerificationThreshold(float verificationThreshold) {
            this.mVerificationThreshold = verificationThreshold;
        }

        public void setPhrasespotDelay(float phrasespotDelay) {
            this.mPhrasespotDelay = phrasespotDelay;
        }

        public void setSearchBeam(float searchBeam) {
            this.mSearchBeam = searchBeam;
        }

        public void setSearchGarbage(float searchGarbage) {
            this.mSearchGarbage = searchGarbage;
        }

        public void setSearchAny(float searchAny) {
            this.mSearchAny = searchAny;
        }

        public void setSearchNota(float searchNota) {
            this.mSearchNota = searchNota;
        }

        /**
         * Snapshots the builder's current values. A later setter call does not change a config
         * that was already built, except through the shared word and pronunciation arrays.
         */
        public RecognizerConfig build() {
            return new RecognizerConfig(this);
        }

        public void setRecogMinDuration(float recogMinDuration) {
            this.mRecogMinDuration = recogMinDuration;
        }

        public void setRecogTSilence(float recogTSilence) {
            this.mRecogTSilence = recogTSilence;
        }

        public void setRecogMaxRecord(float recogMaxRecord) {
            this.mRecogMaxRecord = recogMaxRecord;
        }

        public void setESilenceT(float eSilenceT) {
            this.mESilenceT = eSilenceT;
        }

        public void setESpeechT(float eSpeechT) {
            this.mESpeechT = eSpeechT;
        }

        public void setShortTermMs(float shortTermMs) {
            this.mShortTermMs = shortTermMs;
        }

        public void setLongTermMs(float longTermMs) {
            this.mLongTermMs = longTermMs;
        }

        public void setEpqEnable(float epqEnable) { this.mEpqEnable = epqEnable; }

        public void setEpqMin(float epqMin) {this.mEpqMin = epqMin;}

    }
}
