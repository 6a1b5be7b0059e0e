/*
 * Runs one voice-enrollment session. Each time a phrase is heard, shouldContinue validates it:
 * audio checks come first, then either the user-defined-trigger rules in validateUdt or a match
 * against a fixed-phrase recognizer in validateFixedTrigger, and accepted samples are kept in
 * enrollEntries. Once at least three samples are held, completeEnrollment trains models from them
 * into ".tmp" paths and judges the result's quality and feedback. On success it stores the
 * enrollment in the shared EnrollmentState and starts the file sync service. Which path runs
 * depends only on whether fixedRecognizer is set, and a state built from a previous one carries
 * over its samples and takes over its fixed recognizer.
 */
package com.motorola.audiomonitor;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.EnrollmentState;
import com.motorola.audiomonitor.bluetooth.utils.TriggerSyncFilesService;
import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recognition-thread state for enrollment; owner supplies the context, phrase name, listener,
 * noise monitor and stats that the callbacks read or update.
 */
class EnrollState extends com.motorola.audiomonitor.RecognitionThread {

    /**
     * Samples that passed validation, in the order accepted; its size is used to name saved
     * samples and must reach three before completeEnrollment trains.
     */
    private final ArrayList enrollEntries;
    /**
     * Result of the latest validatePhrase call, 0 meaning accepted; until the first validation it
     * is 7, so onRecordedBuffers names buffers as rejected.
     */
    private int validationError;
    /**
     * One-slot arrays reused as output buffers for getRecognizedWords; only the top result is
     * read.
     */
    private final float[] scores;
    private final TrainingAudioChecker audioChecker;
    /**
     * Non-null only in fixed-trigger mode; this selects validateFixedTrigger and
     * completeFixedEnroll over the UDT paths, and release cleans it up.
     */
    private GenericRecognizer fixedRecognizer;
    private final String words[];
    final SessionRecognizer owner;

    /**
     * Carries over the accepted samples and takes the previous state's fixed recognizer, clearing
     * it there so the previous state's release does not clean up an object now used here.
     */
    public EnrollState(SessionRecognizer session, EnrollState previous) {
        super(previous);
        scores = new float[1];
        validationError = 7;
        words = new String[1];
        owner = session;
        enrollEntries = new ArrayList();
        audioChecker = new TrainingAudioChecker();
        enrollEntries.addAll(previous.enrollEntries);
        fixedRecognizer = previous.fixedRecognizer;
        previous.fixedRecognizer = null;
    }

    public EnrollState(SessionRecognizer session, RecogEvents events, DspController dspController) {
        super(events, dspController);
        scores = new float[1];
        validationError = 7;
        words = new String[1];
        owner = session;
        enrollEntries = new ArrayList();
        audioChecker = new TrainingAudioChecker();
    }

    /**
     * Counts syllables in a space-separated pronunciation. Each token's text before any comma is
     * the phoneme, and a vowel at the start or directly after a non-vowel opens a syllable, while
     * consecutive vowels stay in one. For tokens consonant, vowel, vowel, consonant, vowel this
     * gives 3 vowels and 2 syllables. Null or empty input gives 0.
     */
    private int countSyllables(String s) {
        int numVowels = 0;
        int numSyllables = 0;
        int numUniqueVowels = 0;
        if (!TextUtils.isEmpty(s)) {
            String[] phonemes = s.split(" ");
            Set seen = new HashSet();
            // a vowel that follows a non-vowel starts a new syllable
            boolean afterNonVowel = true;
            for (int j = 0; j < phonemes.length; j++) {
                String phoneme = phonemes[j].split(",")[0];
                boolean isVowel = SessionRecognizer.VOWELS.contains(phoneme);
                if (isVowel) {
                    numVowels++;
                    if (afterNonVowel) {
                        numSyllables++;
                    }
                    if (!seen.contains(phoneme)) {
                        seen.add(phoneme);
                        numUniqueVowels++;
                    }
                }
                afterNonVowel = !isVowel;
            }
            seen.clear();
        }
        if (EulaManager.enabled) {
            Log.d(SessionRecognizer.TAG, (new StringBuilder()).append("RECOG_PHONEMES = ").append(s).append(", ").append("numVowel").append(" = ").append(numVowels).append(", ").append("NUM_SYLLABLES").append(" ").append(numSyllables).append(", ").append("numUniqueVowel").append(" = ").append(numUniqueVowels).toString());
        }
        // vowel-rich short phrases are rated as five syllables
        return numSyllables == 4 && numVowels > 5 && numUniqueVowels > 3 || numSyllables == 3 && numVowels > 6 && numUniqueVowels > 4 ? 5 : numSyllables;
    }

    /**
     * Maps a recognizer feedback bitmask to one error code, testing bits from 0x1 upward so only
     * the lowest set bit decides: 0x14 has bits 0x4 and 0x10 and gives 15. Zero gives 0, and a
     * nonzero mask with none of bits 0x1 to 0x200 falls through to 11.
     */
    public int feedbackToError(int feedback) {
        int error = 11;
        if (feedback == 0) {
            error = 0;
        } else if ((feedback & 1) != 0) {
            owner.log("ERROR: Too quiet");
            error = 3;
        } else if ((feedback & 2) != 0) {
            owner.log("ERROR: Too quiet (stddev)");
            error = 3;
        } else if ((feedback & 4) != 0) {
            owner.log("ERROR: Insufficient leading silence");
            error = 15;
        } else if ((feedback & 8) != 0) {
            owner.log("ERROR: Insufficient ending silence");
            error = 16;
        } else if ((feedback & 0x10) != 0) {
            owner.log("ERROR: Insufficient SNR");
            error = 24;
        } else if ((feedback & 0x20) != 0) {
            owner.log("ERROR: Cross-correlation failed");
            error = 10;
        } else if ((feedback & 0x40) != 0) {
            owner.log("ERROR: Excessive clipping (percent)");
            error = 4;
        } else if ((feedback & 0x80) != 0) {
            owner.log("ERROR: Excessive clipping (ms)");
            error = 4;
        } else if ((feedback & 0x100) != 0) {
            owner.log("ERROR: Poor recordings");
            error = 27;
        } else if ((feedback & 0x200) != 0) {
            owner.log("ERROR: Spot failed");
            error = 28;
        }
        return error;
    }

    /**
     * Builds the fixed-phrase recognizer from the acoustic, search and pronunciation files for the
     * session's phrase name, configured with the training config.
     */
    private void initFixedTrigger() {
        RecognizerConfig recognizerConfig = PhraseConfigs.createTrainingConfig(owner.context);
        fixedRecognizer = new GenericRecognizer(AovUtils.getAcousticFilePath(owner.context, owner.phraseName), AovUtils.getLtsPath(), AovUtils.getSearchFilePath(owner.context, owner.phraseName));
        fixedRecognizer.configure(recognizerConfig);
        owner.log((new StringBuilder()).append("acoustic=").append(AovUtils.getAcousticFilePath(owner.context, owner.phraseName)).append(", ").append("search").append("=").append(AovUtils.getSearchFilePath(owner.context, owner.phraseName)).append(", ").append("pronun").append("=").append(AovUtils.getLtsPath()).toString());
    }

    /**
     * Trains speaker models for the fixed phrase from the accepted samples, writing acoustic and
     * search models plus legacy binaries to ".tmp" paths, then resets the recognizer. toArray
     * fills the caller's infos array in place because it has exactly enrollEntries.size() slots,
     * so the caller can pass the same array on.
     */
    private boolean completeFixedEnroll(com.motorola.audiomonitor.GenericRecognizer.UdtEnrollInfo infos[], GenericRecognizer.UdtEnrollResult result) {
        String s = AovUtils.getHelloMotoAntiSpeakerPath(owner.context);
        owner.log((new StringBuilder()).append("Complete fixed-trigger: ").append("acoustic").append("=").append(AovUtils.getAcousticFilePath(owner.context, "hellomoto")).append(", ").append("search").append("=").append(AovUtils.getSearchFilePath(owner.context, "hellomoto")).append(", ").append("anti-speaker").append("=").append(s).toString());
        boolean completed = fixedRecognizer.enrollCompleteSpeaker((GenericRecognizer.UdtEnrollInfo[])enrollEntries.toArray(infos), "hellomoto", s, (new StringBuilder()).append(AovUtils.getAcousticFilePath(owner.context, "customphrase")).append(".tmp").toString(), (new StringBuilder()).append(AovUtils.getSearchFilePath(owner.context, "customphrase")).append(".tmp").toString(), "ma36", (new StringBuilder()).append(AovUtils.getLegacyAcousticBinPath(owner.context, "customphrase")).append(".tmp").toString(), (new StringBuilder()).append(AovUtils.getLegacySearchBinPath(owner.context, "customphrase")).append(".tmp").toString(), result);
        fixedRecognizer.reset();
        return completed;
    }

    /**
     * Same flow as completeFixedEnroll but trains a user-defined trigger with the main recognizer
     * and config, using the phoneme search and UDT anti-speaker files; its ".tmp" outputs are the
     * files VerifyState loads.
     */
    private boolean completeUdtEnroll(com.motorola.audiomonitor.GenericRecognizer.UdtEnrollInfo infos[], GenericRecognizer.UdtEnrollResult result) {
        owner.log((new StringBuilder()).append("Complete UDT: ").append("acoustic").append("=").append(AovUtils.getAcousticPath(owner.context)).append(", ").append("search").append("=").append(AovUtils.getPhonemeSearchPath(owner.context)).append(", ").append("anti-speaker").append("=").append(AovUtils.getUdtAntiSpeakerPath(owner.context)).toString());
        return recognizer.enrollCompleteUdt((com.motorola.audiomonitor.GenericRecognizer.UdtEnrollInfo[])enrollEntries.toArray(infos), AovUtils.getAcousticPath(owner.context), AovUtils.getPhonemeSearchPath(owner.context), AovUtils.getUdtAntiSpeakerPath(owner.context), (new StringBuilder()).append(AovUtils.getAcousticFilePath(owner.context, "customphrase")).append(".tmp").toString(), (new StringBuilder()).append(AovUtils.getSearchFilePath(owner.context, "customphrase")).append(".tmp").toString(), "ma36", (new StringBuilder()).append(AovUtils.getLegacyAcousticBinPath(owner.context, "customphrase")).append(".tmp").toString(), (new StringBuilder()).append(AovUtils.getLegacySearchBinPath(owner.context, "customphrase")).append(".tmp").toString(), result, config);
    }

    /**
     * Replaces the shared EnrollmentState with this enrollment's samples, result, anti-speaker
     * path (stored as the user name) and mode flag, and only after that starts
     * TriggerSyncFilesService.
     */
    private void saveEnrollment(GenericRecognizer.UdtEnrollInfo infos[], GenericRecognizer.UdtEnrollResult result, String antiSpeakerPath, boolean isUdt) {
        EnrollmentState.reset();
        EnrollmentState enrollmentState = EnrollmentState.getInstance();
        enrollmentState.setEnrollInfo((GenericRecognizer.UdtEnrollInfo[])enrollEntries.toArray(infos));
        enrollmentState.setUserName(antiSpeakerPath);
        enrollmentState.setEnrollResult(result);
        enrollmentState.setUdtEnabled(isUdt);
        Intent intent = new Intent(owner.context, TriggerSyncFilesService.class);
        owner.context.startService(intent);
    }

    /**
     * Checks that the last captured audio is the fixed phrase. Returns 18 unless the recognizer
     * matches exactly one word; after a match the recording feedback decides the code, and clean
     * feedback returns 0 after logging speech bounds.
     */
    private int validateFixedTrigger(String s) {
        int error = 18;
        owner.log("Validate fixed-trigger");
        ProtectedByteBuffer audio = new ProtectedByteBuffer(recognizer.getLastAudio(), 16000);
        RecognitionStatus status = fixedRecognizer.recognize(audio);
        // A recognizer error rebuilds the fixed recognizer so the next attempt starts with a fresh
        // one; other failures only reset it.
        if (status == RecognitionStatus.ERROR) {
            fixedRecognizer.cleanUp();
            fixedRecognizer = null;
            initFixedTrigger();
            owner.log("ERROR: error with the fixed-trigger phrase");
        } else if (status != RecognitionStatus.RECOGNIZED) {
            fixedRecognizer.reset();
            owner.log("ERROR: failed to match the fixed-trigger phrase");
        } else {
            int wordCount = fixedRecognizer.getRecognizedWords(0.0F, scores, words);
            if (EulaManager.enabled) {
                owner.log((new StringBuilder()).append("numWords").append("=").append(wordCount).append(", ").append("scores").append("=").append(Arrays.toString(scores)).append(", ").append("words").append("=").append(Arrays.toString(words)).toString());
            }
            if (wordCount != 1) {
                fixedRecognizer.reset();
                // A non-match records -1000 as its score, the same marker VerifyState records for
                // an unrecognized phrase.
                MetricsUploader.getInstance().recordValidationScore(-1000F);
                owner.log("ERROR: failed to match the fixed-trigger phrase");
            } else {
                MetricsUploader.getInstance().recordValidationScore(scores[0]);
                int feedback = fixedRecognizer.checkRecording(recognizer.getLastAudio());
                fixedRecognizer.reset();
                owner.log((new StringBuilder()).append("feedback=").append(Integer.toHexString(feedback)).toString());
                if (feedback != 0) {
                    error = feedbackToError(feedback);
                } else {
                    owner.log((new StringBuilder()).append("speech-detector clipping=").append(recognizer.getLastClip()).toString());
                    float phraseTimes[] = recognizer.getLastPhraseTime();
                    // Missing or incomplete phrase-time data only logs a warning and never fails
                    // validation here.
                    if (phraseTimes != null && phraseTimes.length >= 2) {
                        float start = phraseTimes[0];
                        float end = phraseTimes[1];
                        owner.log((new StringBuilder()).append("speech-detector duration=").append(end - start).append(", ").append("start").append("=").append(start).append(", ").append("end").append("=").append(end).toString());
                        MetricsUploader.getInstance().recordSpeechBounds(start, end, recognizer.getLastClip());
                    } else {
                        owner.log("WARNING: phrase times not available");
                    }
                    error = 0;
                }
            }
        }
        return error;
    }

    /**
     * Runs the generic audio check on the recorded buffers first; any nonzero result is returned
     * as is and skips the phrase-specific validation.
     */
    private int validatePhrase(String s) {
        int i = audioChecker.check(getRecordedBuffers());
        if (i == 0) {
            if (fixedRecognizer == null) {
                i = validateUdt(s);
            } else {
                i = validateFixedTrigger(s);
            }
        }
        return i;
    }

    /**
     * Validates a user-defined trigger from its pronunciation s in this order: recording feedback,
     * syllable count (4 to 7), clipping, spoken duration, pause counts and a sound score. The
     * default is 4, which is also what comes back when clipping exceeds 0.1, because that branch
     * only logs.
     */
    private int validateUdt(String s) {
        int error = 4;
        owner.log("Validate UDT");
        int feedback = recognizer.checkRecording(recognizer.getLastAudio());
        owner.log((new StringBuilder()).append("feedback=").append(Integer.toHexString(feedback)).toString());
        if (feedback != 0) {
            error = feedbackToError(feedback);
        } else {
            int syllables = countSyllables(s);
            MetricsUploader.getInstance().recordUdtSyllables(syllables);
            owner.log((new StringBuilder()).append("Syllable Count=").append(syllables).toString());
            // Fewer than 4 syllables gives 34, more than 7 gives 35.
            if (syllables < 4) {
                error = 34;
            } else if (syllables > 7) {
                error = 35;
            } else {
                // enrollHint is sent with the accepted status in shouldContinue: 0 for exactly 4
                // syllables, 2 for 5 to 7.
                if (syllables == 4) {
                    owner.enrollHint = 0;
                } else {
                    owner.enrollHint = 2;
                }
                if (s == null || s.length() == 0) {
                    owner.log("ERROR: Invalid phrase");
                    error = 17;
                } else if (recognizer.getLastClip() > 0.1F) {
                    owner.log((new StringBuilder()).append("WARNING: Too much clipping, ").append(recognizer.getLastClip()).toString());
                } else {
                    float phraseTimes[] = recognizer.getLastPhraseTime();
                    if (phraseTimes != null && phraseTimes.length >= 2) {
                        float start = phraseTimes[0];
                        float end = phraseTimes[1];
                        float duration = end - start;
                        // The allowed duration grows with the syllable count: with 5 syllables the
                        // range is 900 to 3400. A duration below it returns 2 and one above
                        // returns 1, and both skip the later checks.
                        float minDuration = (float)syllables * 100F + 400F;
                        float maxDuration = (float)syllables * 600F + 400F;
                        owner.log((new StringBuilder()).append("duration=").append(duration).append(", ").append("start").append("=").append(start).append(", ").append("end").append("=").append(end).append(", ").append("min_duration").append("=").append(minDuration).append(", ").append("max_duration").append("=").append(maxDuration).toString());
                        MetricsUploader.getInstance().recordSpeechBounds(start, end, recognizer.getLastClip());
                        if (duration < minDuration) {
                            owner.log((new StringBuilder()).append("ERROR: Duration too fast, ").append("duration").append("=").append(duration).toString());
                            return 2;
                        }
                        if (duration > maxDuration) {
                            owner.log((new StringBuilder()).append("ERROR: Duration too short, ").append("duration").append("=").append(duration).toString());
                            return 1;
                        }
                    } else {
                        owner.log("WARNING: phrase times not available");
                    }
                    if (!s.startsWith(".pau")) {
                        owner.log("WARNING: Phrase does not start with a pause");
                    }
                    if (!s.endsWith(".pau")) {
                        owner.log("WARNING: Phrase does not end with a pause");
                    }
                    // split drops trailing empty strings, so ".pau a b .pau" yields ["", " a b "]
                    // and counts 2.
                    int numPauses = s.split("\\.pau").length;
                    // strip plosive and fricative phonemes
                    String stripped = s.replaceAll(" (tS|t_h|k_h|p_h|t_c|k_c|p_c|b_c|g_c|d_c|t|k|p|b|g|d[^Z]|f|s|S|T)", "");
                    owner.log((new StringBuilder()).append("Pause pronun='").append(stripped).append("'").append(", ").append("length=").append(stripped.length()).toString());
                    // Segments left non-blank after stripping plosives and fricatives are counted
                    // on top of a base of 1; more than 10 pauses or more than 10 such segments
                    // gives 8.
                    String segments[] = stripped.split("\\.pau");
                    int k = segments.length;
                    int numInterestingPauses = 1;
                    for (int l = 0; l < k; l++) {
                        String segment = segments[l];
                        if (!TextUtils.isEmpty(segment.trim())) {
                            numInterestingPauses++;
                        }
                    }

                    owner.log((new StringBuilder()).append("numPauses=").append(numPauses).append(", ").append("numInterestingPauses").append("=").append(numInterestingPauses).toString());
                    if (numPauses > 10) {
                        owner.log((new StringBuilder()).append("WARNING: Too many pauses: ").append(numPauses).toString());
                        error = 8;
                    } else if (numInterestingPauses > 10) {
                        owner.log((new StringBuilder()).append("WARNING: Too many interesting pauses: ").append(numInterestingPauses).toString());
                        error = 8;
                    } else {
                        String filtered = s.replaceAll(".pau", "").replaceAll(" (tS|t_h|k_h|p_h|t_c|k_c|p_c|b_c|g_c|d_c|t|k|p|b|g|d[^Z]|f|s|S|T)", "");
                        owner.log((new StringBuilder()).append("Filtered pronun='").append(filtered).append("'").append(", ").append("length=").append(filtered.length()).toString());
                        // The score is the number of spaces left minus one: after pauses and
                        // stripped phonemes are removed, " a b c " has 4 spaces and scores 3.
                        // Scores from 1 to 20 pass, lower gives 5 and higher gives 6.
                        int score = filtered.replaceAll("[^ ]+", "").length() - 1;
                        owner.log((new StringBuilder()).append("Score=").append(score).toString());
                        MetricsUploader.getInstance().recordUdtInterestingSounds(score);
                        if (score < 1) {
                            owner.log((new StringBuilder()).append("WARNING: Score, + ").append(score).append(", too low").toString());
                            error = 5;
                        } else if (score > 20) {
                            owner.log((new StringBuilder()).append("WARNING: Score, ").append(score).append(", too high").toString());
                            error = 6;
                        } else {
                            error = 0;
                        }
                    }
                }
            }
        }
        return error;
    }

    /**
     * Trains the final models from the accepted samples and returns 0 or an error code. It returns
     * 21 with fewer than 3 samples, 22 for phrase quality below 0.3, a feedbackToError code for
     * nonzero global feedback, 14 when the custom-phrase model check fails, and 23 when training
     * reported failure. With enough samples, training runs before all these checks, so it runs
     * even when a later check returns an error.
     */
    public int completeEnrollment() {
        int error = 0;
        if (enrollEntries.size() < 3) {
            owner.log("ERROR: Not enough enrollment entries");
            error = 21;
        } else {
            // Sized to the sample count so the training helpers fill it in place, letting
            // saveEnrollment reuse the same filled array.
            GenericRecognizer.UdtEnrollInfo infos[] = new GenericRecognizer.UdtEnrollInfo[enrollEntries.size()];
            GenericRecognizer.UdtEnrollResult result = new GenericRecognizer.UdtEnrollResult();
            boolean completed;
            float phraseQuality;
            int globalFeedback;
            if (fixedRecognizer == null) {
                completed = completeUdtEnroll(infos, result);
            } else {
                completed = completeFixedEnroll(infos, result);
            }
            // Each accepted sample's audio is copied before queueing and named e0, e1 and so on by
            // index.
            if (EulaManager.enabled) {
                for (int j = 0; j < enrollEntries.size(); j++) {
                    GenericRecognizer.UdtEnrollInfo info = (GenericRecognizer.UdtEnrollInfo)enrollEntries.get(j);
                    ProtectedByteBuffer audio = new ProtectedByteBuffer(AovUtils.copyByteBuffer(info.getAudio()), 16000);
                    List buffers = new ArrayList();
                    buffers.add(audio);
                    MetricsUploader.getInstance().queueEnrollOut(buffers, (new StringBuilder()).append("e").append(j).toString());
                }

            }
            phraseQuality = result.getPhraseQuality();
            owner.log((new StringBuilder()).append("phraseQuality=").append(phraseQuality).toString());
            MetricsUploader.getInstance().recordEnrollQuality(phraseQuality);
            if (phraseQuality < 0.3F) {
                owner.log((new StringBuilder()).append("ERROR: Insufficient phrase quatliy: ").append("quality").append("=").append(phraseQuality).toString());
                error = 22;
            } else {
                globalFeedback = result.getGlobalFeedback();
                owner.log((new StringBuilder()).append("globalFeedback=").append(Integer.toHexString(globalFeedback)).toString());
                // The mapped code is recorded even when the feedback is 0, in which case it is 0.
                MetricsUploader.getInstance().recordGlobalFeedback(feedbackToError(globalFeedback));
                if (globalFeedback != 0) {
                    error = feedbackToError(globalFeedback);
                } else
                if (!AovUtils.isCustomPhraseModelsValid(owner.context)) {
                    owner.log("ERROR: Validation check for DSP Custom Phrase failed");
                    error = 14;
                } else
                if (!completed) {
                    owner.log("ERROR: complete enrollment failed");
                    error = 23;
                } else {
                    owner.enrollStats.compStatus = "true";
                    // UDT mode stores an empty anti-speaker path with the UDT flag set;
                    // fixed-trigger mode stores its anti-speaker file path with the flag cleared.
                    if (fixedRecognizer == null) {
                        saveEnrollment(infos, result, "", true);
                    } else {
                        saveEnrollment(infos, result, AovUtils.getHelloMotoAntiSpeakerPath(owner.context), false);
                    }
                    owner.log("enrollment succeeded");
                }
            }
        }
        return error;
    }

    /**
     * Creates a fresh UDT training recognizer on every call and reports status 0. The fixed-phrase
     * recognizer is added only when the session phrase name is "hellomoto", which switches
     * validation and training to fixed-trigger mode.
     */
    @Override
    public boolean isRecognizerReady() {
        recognizer = new GenericRecognizer(owner.context);
        config = PhraseConfigs.createUdtTrainingConfig(owner.context);
        recognizer.recordingInitUdt(owner.context, config);
        recognizer.reset();
        owner.stateListener.onStatusChanged(0, 0);
        if (owner.phraseName != null && owner.phraseName.equals("hellomoto")) {
            initFixedTrigger();
        }
        return true;
    }

    /**
     * Names the raw buffers by sample index. When the last validation passed, the sample was
     * already added, so the index is size minus one: the third accepted sample gives
     * "e2_accepted".
     */
    @Override
    public void onRecordedBuffers(List list) {
        if (EulaManager.enabled) {
            synchronized (this) {
                if (list != null) {
                    String sampleName = (new StringBuilder()).append("e").append(enrollEntries.size()).append("_rejected").toString();
                    if (validationError == 0) {
                        sampleName = (new StringBuilder()).append("e").append(enrollEntries.size() - 1).append("_accepted").toString();
                    }
                    MetricsUploader.getInstance().queueEnrollRaw(list, sampleName);
                }
            }
        }
    }

    /**
     * Recognition failures are reported as 18 and kept in lastError, which onStop then sends with
     * status 2.
     */
    @Override
    public void onRecognitionError() {
        owner.log("ERROR: enroll onProcessError");
        owner.reportError(18);
        owner.lastError = 18;
    }

    @Override
    public void onResult(int i) {
        owner.stateListener.onProgress(i);
    }

    /**
     * Proceeds only when the listener state is 0; otherwise that state is reported as the error
     * with status 2. On success it clears lastError and pending noise results, so noise from an
     * earlier attempt cannot cancel this one.
     */
    @Override
    public boolean prepareRecognizer() {
        boolean ready = false;
        int i = owner.stateListener.getState();
        if (i != 0) {
            owner.reportError(i);
            owner.stateListener.onStatusChanged(2, i);
        } else {
            owner.lastError = 0;
            owner.noiseMonitor.resetPending();
            ready = true;
        }
        return ready;
    }

    /**
     * Returns true to keep listening only when the sample was neither noisy nor recognized.
     * Pending noise cancels with code 7. A recognized phrase is validated: if accepted it is
     * stored with its audio and reported as status 1 with enrollHint, else its error is reported
     * with status 2. Either outcome stops listening and clears lastError. Every call counts an
     * attempt, including ignored ones, and the method returns false when no recognizer exists.
     */
    @Override
    public boolean shouldContinue() {
        boolean keepListening = true;
        boolean result = false;
        if (recognizer != null) {
            // The sample name uses the count from before any add, so the first accepted sample is
            // named "e0_accepted".
            String sampleName = (new StringBuilder()).append("e").append(enrollEntries.size()).toString();
            owner.enrollStats.numAttempts++;
            if (owner.noiseMonitor.getPendingResult() > 0) {
                owner.log("ERROR: too noisy during enrollment");
                owner.reportError(7);
                MetricsUploader.getInstance().recordCancelByNoise(owner.noiseMonitor.getPendingResult(), owner.noiseMonitor.getPendingDb());
                owner.stateListener.onStatusChanged(2, 7);
                sampleName = (new StringBuilder()).append(sampleName).append("_noisy").toString();
                keepListening = false;
            } else if (recognizer.getRecognizedWords(0.0F, scores, words) > 0) {
                owner.log((new StringBuilder()).append("enrollScore=").append(scores[0]).append(", ").append("pronun").append("=").append(words[0]).append(", ").append("clipping").append("=").append(recognizer.getLastClip()).toString());
                validationError = validatePhrase(words[0]);
                if (validationError == 0) {
                    enrollEntries.add(new GenericRecognizer.UdtEnrollInfo(words[0], recognizer.getLastAudio()));
                    owner.stateListener.onStatusChanged(1, owner.enrollHint);
                    sampleName = (new StringBuilder()).append(sampleName).append("_accepted").toString();
                    owner.enrollStats.testsPassed++;
                } else {
                    owner.log((new StringBuilder()).append("ERROR: phrase validation failed, ").append("error").append("=").append(validationError).toString());
                    owner.reportError(validationError);
                    owner.stateListener.onStatusChanged(2, validationError);
                    sampleName = (new StringBuilder()).append(sampleName).append("_rejected").toString();
                }
                keepListening = false;
            } else {
                sampleName = (new StringBuilder()).append(sampleName).append("_ignored").toString();
            }
            if (EulaManager.enabled) {
                ProtectedByteBuffer audio = new ProtectedByteBuffer(AovUtils.copyByteBuffer(recognizer.getLastAudio()), 16000);
                List list = new ArrayList();
                list.add(audio);
                MetricsUploader.getInstance().queueEnrollEos(list, sampleName);
            }
            if (!keepListening) {
                owner.lastError = 0;
            }
            result = keepListening;
        }
        return result;
    }

    /**
     * Sends any pending error as status 2 before resetting the listener.
     */
    @Override
    public void onStop() {
        if (owner.lastError != 0) {
            owner.stateListener.onStatusChanged(2, owner.lastError);
        }
        owner.stateListener.onReset();
    }

    /**
     * Cleans up the fixed recognizer only if this state still holds it; a successor built from
     * this state has taken it and left null here.
     */
    @Override
    public void release() {
        super.release();
        if (fixedRecognizer != null) {
            fixedRecognizer.cleanUp();
            fixedRecognizer = null;
        }
        MetricsUploader.getInstance().recordEnrollSampleFinish();
    }
}
