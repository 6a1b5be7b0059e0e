/*
 * Checks a freshly trained user-defined trigger. It loads the ".tmp" acoustic and search models
 * written when enrollment completed and listens until the phrase is recognized above the config
 * threshold. It then runs speaker verification against the verification threshold. Results go to
 * the owning session's listener as status codes: 7 on acceptance, 8 with an error code otherwise,
 * and 10 with code 12 for unrecognized audio, which keeps listening.
 */
package com.motorola.audiomonitor;

import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import java.util.Arrays;
import java.util.List;

class VerifyState extends com.motorola.audiomonitor.RecognitionThread {

    /**
     * One-slot output arrays for getRecognizedWords; only the top hit is used.
     */
    private final float scores[];
    private final String words[];
    final SessionRecognizer owner;

    public VerifyState(SessionRecognizer session, RecogEvents events, DspController dspController) {
        super(events, dspController);
        scores = new float[1];
        words = new String[1];
        owner = session;
        MetricsUploader.getInstance().recordVerifyStart();
    }

    /**
     * Builds the recognizer from the ".tmp" model paths rather than the installed ones, so the
     * models tested are the ones the last completeEnrollment wrote; reports status 6.
     */
    @Override
    public boolean isRecognizerReady() {
        recognizer = new GenericRecognizer((new StringBuilder()).append(AovUtils.getAcousticFilePath(owner.context, "customphrase")).append(".tmp").toString(), AovUtils.getLtsPath(), (new StringBuilder()).append(AovUtils.getSearchFilePath(owner.context, "customphrase")).append(".tmp").toString());
        config = PhraseConfigs.createPhraseUdtConfig();
        recognizer.configure(config);
        owner.stateListener.onStatusChanged(6, 0);
        return true;
    }

    @Override
    public void onRecordedBuffers(List list) {
        if (EulaManager.enabled) {
            synchronized (this) {
                if (list != null) {
                    MetricsUploader.getInstance().queueVerifyRaw(list, "v0");
                }
            }
        }
    }

    @Override
    public void onRecognitionError() {
        owner.log("ERROR: verify recognition failed");
        owner.reportError(20);
        owner.lastError = 20;
    }

    @Override
    public void onResult(int i) {
        owner.stateListener.onProgress(i);
    }

    /**
     * Proceeds only when the listener state is 0; otherwise it reports that state as the error
     * with status 8.
     */
    @Override
    public boolean prepareRecognizer() {
        boolean ready = false;
        int i = owner.stateListener.getState();
        if (i != 0) {
            owner.reportError(i);
            owner.stateListener.onStatusChanged(8, i);
        } else {
            owner.lastError = 0;
            ready = true;
        }
        return ready;
    }

    /**
     * Returns true only when the phrase was not recognized, so listening continues; a recognized
     * phrase ends the session whether verification passes or fails.
     */
    @Override
    public boolean shouldContinue() {
        boolean keepListening = false;
        if (recognizer != null) {
            // With logging enabled, the zero-threshold result is fetched only for the log; the
            // next call with the real threshold refills scores and words.
            if (EulaManager.enabled) {
                int k = recognizer.getRecognizedWords(0.0F, scores, words);
                owner.log((new StringBuilder()).append("numWords=").append(k).append(", ").append("scores=").append(Arrays.toString(scores)).append(", ").append("words=").append(Arrays.toString(words)).toString());
            }
            if (recognizer.getRecognizedWords(config.getRecogThreshold(), scores, words) > 0) {
                owner.log((new StringBuilder()).append("verifyScore=").append(Arrays.toString(words)).append(", ").append("id").append("=").append(Arrays.toString(scores)).toString());
                MetricsUploader.getInstance().recordRecogScores(scores[0], config.getRecogThreshold());
                // The verification score must be strictly above the threshold; an equal score
                // fails with 13.
                float svScore = recognizer.verifyUdt();
                MetricsUploader.getInstance().recordSvScores(svScore, config.getVerificationThreshold());
                if (svScore > config.getVerificationThreshold()) {
                    owner.log((new StringBuilder()).append("UDT accepted: ").append("SV score").append("=").append(svScore).toString());
                    owner.stateListener.onStatusChanged(7, 0);
                } else {
                    owner.log((new StringBuilder()).append("ERROR: SV verification failed, ").append("SV score").append("=").append(svScore).toString());
                    owner.reportError(13);
                    owner.stateListener.onStatusChanged(8, 13);
                }
            } else {
                owner.log("phrase not recognized");
                // -1000 is recorded as the score for an unrecognized phrase, the same marker
                // EnrollState uses for a failed fixed-phrase match.
                MetricsUploader.getInstance().recordRecogScores(-1000F, config.getRecogThreshold());
                owner.reportError(12);
                owner.stateListener.onStatusChanged(10, 12);
                keepListening = true;
            }
        }
        return keepListening;
    }

    /**
     * Reports a stored error as status 8 before the reset.
     */
    @Override
    public void onStop() {
        if (owner.lastError != 0) {
            owner.stateListener.onStatusChanged(8, owner.lastError);
        }
        owner.stateListener.onReset();
    }

    @Override
    public void release() {
        super.release();
        MetricsUploader.getInstance().recordVerifyFinish();
    }
}
