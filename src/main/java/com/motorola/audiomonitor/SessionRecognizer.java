/*
 * Runs one recognition session at a time for a client, switching between enrollment and
 * verification over the same audio stream. The session field holds the active RecognitionThread.
 * enroll creates or extends an EnrollState, finishEnroll stops it and hands it to
 * EnrollFinishThread, which sets enrolled on success, and verify replaces it with a VerifyState
 * only once enrolled is true. Incoming audio goes to whichever session is current. enroll,
 * finishEnroll, verify, onAudio, the session reset and EnrollFinishThread all lock this object
 * around session, enrolled and released, while errors and peak noise go to the report and the
 * metrics uploader.
 */
package com.motorola.audiomonitor;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.service.DspController;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.NoiseEstimateMonitor;

import report.UdtReport;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SessionRecognizer extends RecognitionSession {
    static final String TAG = "AMonitor." + SessionRecognizer.class.getSimpleName();

    final Context context;
    final EnrollmentCallback stateListener;  // the client's callback
    final String phraseName;
    final private DspController analyzer;
    /**
     * Replaced by enroll and verify, and cleared by resetSession and by EnrollFinishThread when it
     * takes an EnrollState.
     */
    RecognitionThread session;    // the session running recognition on audio
    /**
     * Set true only by EnrollFinishThread after a successful completion, and cleared when enroll
     * starts a fresh EnrollState. verify refuses to run while it is false.
     */
    boolean enrolled = false;
    /**
     * Set by release. While it is true, a pending EnrollFinishThread makes no status callback. A
     * fresh enroll clears it again.
     */
    boolean released = false;

    // Session error codes
    int lastError = 0;

    int enrollHint = -1;

    // Collects the session's error codes and peak noise level.
    final UdtReport enrollStats;
    final NoiseEstimateMonitor noiseMonitor;

    public SessionRecognizer(final Context context, final EnrollmentCallback callback,
                             final DspController analyzer, final String userId,
                             UdtReport result, NoiseEstimateMonitor config) {
        // Status callbacks below are invoked without null checks, so a null listener is rejected
        // up front.
        if (callback == null) throw new IllegalArgumentException("Invalid callback");

        this.context = context;
        this.phraseName = userId;
        this.stateListener = callback;
        this.analyzer = analyzer;
        this.enrollStats = result;
        this.noiseMonitor = config;
        // Every construction records an enrollment start, and each later release call records a
        // finish.
        MetricsUploader.getInstance().recordEnrollStart();
    }

    void reportError(int code) {
        // Codes are space-separated: appending 19 and then 5 gives "19 5". enrollStats.errors must
        // already be non-null.
        if (enrollStats.errors.length() > 0) enrollStats.errors += " ";
        enrollStats.errors += Integer.toString(code);
        MetricsUploader.getInstance().recordEnrollError(code);
    }

    @Override
    public synchronized void enroll(RecogEvents events) {
        // The old session is kept in temp so that it can be released after the replacement exists.
        // In the recycle case, the new EnrollState is built from it before that release.
        RecognitionThread temp = session;

        // Create (or recycle) session.
        if (session != null && session instanceof EnrollState) {
            EnrollState ses = new EnrollState(this, (EnrollState)session);
            session = ses;
        } else {
            enrolled = false;
            released = false;
            EnrollState ses = new EnrollState(this, events, analyzer);
            session = ses;
        }

        // Try to release the previous session
        if (temp != null) {
            temp.release();
        }

        MetricsUploader.getInstance().recordEnrollSampleStart();
        notifyStatus("enroll");
        session.startRecognition();
    }

    @Override
    public synchronized void finishEnroll() {
        log("enroll complete");
        // With no session this does nothing and sends no status callback.
        if (session != null) {
            session.stopRecognition();
            // 3: enrollment is being completed
            stateListener.onStatusChanged(3, 0);
            (new EnrollFinishThread(this)).start();
        }
    }

    @Override
    public synchronized void verify(RecogEvents events) {
        // Without a successful enrollment, the current session is left running and only the error
        // is reported.
        if (!enrolled) {
            log("ERROR: verify not ready");
            reportError(19);
            // 9: error, 19: not enrolled
            stateListener.onStatusChanged(9, 19);
            return;
        }

        if (session != null) {
            session.release();
        }
        // Any session, including an unfinished EnrollState, is released and replaced here.
        session = new VerifyState(this, events, analyzer);
        notifyStatus("verify");
        session.start();
    }

    @Override
    public void cancel(boolean spoilAudio, int errorCode) {
        // A zero code keeps any earlier error. reportError still runs, so the report records "0"
        // for a plain cancel.
        if (errorCode != 0) this.lastError = errorCode;
        reportError(errorCode);
        notifyStatus("cancel: terminate=" + spoilAudio + ", error=" + errorCode);
        // A terminating cancel stops, releases and clears the session and marks this object
        // released, which also silences a pending EnrollFinishThread.
        if (spoilAudio) {
            release();
        } else {
            RecognitionThread current = session;
            if (current != null) {
                current.stopRecognition();
            }
        }
    }

    private synchronized void resetSession() {
        if (session != null) {
            // Recognition is stopped before its resources are released.
            session.stopRecognition();
            session.release();
            synchronized(this) { session = null; }
        }
    }

    @Override
    public void release() {
        resetSession();
        released = true;
        // Repeated release calls record the finish again each time.
        MetricsUploader.getInstance().recordEnrollFinish();
    }

    @Override
    public synchronized boolean onAudio(ProtectedByteBuffer data) {
        // Audio is forwarded to the current session, and with no session the buffer is ignored and
        // true is returned.
        return (session != null) ? session.onAudio(data) : true;
    }

    void log(String msg) {
        if (EulaManager.enabled) Log.d(TAG, msg);
    }

    static final Set VOWELS;
    static {
        String[] all =
                {
                        "9=", "l=", "oi", "&", "&r", "2", "3:",
                        "3r", "4", "4:", "4_0", "4~", "4:~", "4~:", "5", "7",
                        ">", "@", "@:", "@~", "@~:", "@:~", "^", "A", "a", "A-j",
                        "A:", "a:", "ae", "ae:", "ax", "ax:", "ax~", "a~", "a~:",
                        "a:~", "E", "e", "E:", "e:", "e~", "e~:", "e:~", "I",
                        "i", "I:", "i:", "i_0", "ix", "I~", "i~", "i~:", "i:~", "ja",
                        "je", "jo", "ju", "o", "o-j", "o7", "o7:", "o:", "oe", "oe-T",
                        "oe-T:", "ox", "ox:", "o~",  "o~:", "o:~", "U",
                        "u", "u-j", "u:", "uu", "ux", "ux:", "ux_+:", "u~", "u~:", "u:~", "W",
                        "W~", "Y", "y", "y:",
                        "&-1", "&-2", "&-3", "&-4", "&-5", "&r-1", "&r-2", "&r-3", "&r-4", "&r-5",
                        "2-1", "2-2", "2-3", "2-4", "2-5", ">-1", ">-2",">-3", ">-4", ">-5",
                        "A-1", "A-2", "A-3", "A-4", "A-5", "a-1", "a-2","a-3", "a-4", "a-5",
                        "@-1","@-2", "@-3", "@-4","@-5",
                        "E-1", "E-2", "E-3", "E-4","E-5", "e-1", "e-2", "e-3", "e-4", "e-5",
                        "i-1", "i-2", "i-3", "i-4", "i-5", "ix-1", "ix-2", "ix-3", "ix-4", "ix-5",
                        "o-1", "o-2", "o-3", "o-4", "o-5",
                        "U-1", "U-2", "U-3", "U-4", "U-5", "u-1", "u-2", "u-3", "u-4", "u-5",
                        "y-1", "y-2", "y-3", "y-4", "y-5",
                        "ai-1", "ai-2", "ai-3", "ai-4", "ai-5",
                        "AU-1", "AU-2", "AU-3", "AU-4", "AU-5",
                        "ei-1", "ei-2", "ei-3", "ei-4", "ei-5",
                        "ou-1", "ou-2", "ou-3", "ou-4", "ou-5"

                };
        // Built once at class load as a read-only set, so any string repeated in the list ends up
        // as a single entry.
        VOWELS = Collections.unmodifiableSet(new HashSet(Arrays.asList(all)));
    }

    private void notifyStatus(String msg) {
        // Without an analyzer, nothing is logged or recorded and the peak noise level in the
        // report is not updated.
        if (analyzer == null) return;
        int level = analyzer.getNoiseEstimate(1);
        short[] data = analyzer.getAudioBuffer(1);
        // The buffer must hold at least three values, read as level, type and SNR. A null or
        // shorter buffer skips the log and metrics, but the estimate still updates the peak below.
        if (data != null && data.length >= 3) {
            short noiseLevel = data[0];
            short noiseType = data[1];
            short noiseSnr = data[2];
            log(msg + ": level=" + level + ", noiseDb=" + noiseLevel
                    + ", noiseType=" + noiseType + ", noiseSnr=" + noiseSnr);
            MetricsUploader.getInstance().recordNoiseLevel(level, noiseLevel, noiseType, noiseSnr);
        }
        // Keeps the highest estimate seen across calls. For example, levels 40, 55 and 50 leave 55
        // in the report.
        if (level > enrollStats.noiseLevel) enrollStats.noiseLevel = level;
    }

    @Override
    public boolean isEnrolled() {
        return enrolled;
    }
}
