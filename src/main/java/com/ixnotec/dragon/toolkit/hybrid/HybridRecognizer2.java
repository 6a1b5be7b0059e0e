/*
 * Runs local VoCon recognition and cloud recognition on the same audio. connectPipes splits the
 * input: a duplicator pipe feeds VoCon, and a Speex encoder reading from that duplicator feeds the
 * cloud recognizer. Each startRecognition call cancels the previous recognition and stores a new
 * RecognitionState in session. Every listener is handed that state, and the static dispatch
 * methods compare it by identity with session, so callbacks from a cancelled or replaced
 * recognition are dropped. Combined results are built by tasks queued on resultDispatcher.
 * stopRecognition ends listening but keeps the state, while cancel discards it.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.pipes.DuplicatorPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognitionError;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.grammar.Scenario;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;

import java.util.ArrayList;
import java.util.List;

/** Hybrid recognizer that runs VoCon locally and a cloud recognizer on the same audio. */
final class HybridRecognizer2 extends HybridRecognizer {
    private final CloudServices cloudServices;
    private DuplicatorPipe duplicatorPipe;
    private SpeexEncoderPipe speexEncoderPipe;
    private AudioSource recognitionSource;
    private AudioSource encodedSource;
    /**
     * The current recognition, or null when none is running; compared by identity against the
     * state each listener was created with.
     */
    RecognitionState session;
    final VoconRecognizer voconRecognizer;
    /**
     * Every result-building task from the dispatch methods is queued here rather than run on the
     * caller's thread.
     */
    final SerialExecutor resultDispatcher;

    public HybridRecognizer2(VoconRecognizer voconRecognizer, CloudServices cloudServices) {
        Preconditions.checkArgNotNull("voconRecognizer", voconRecognizer);
        Preconditions.checkArgNotNull("cloudServices", cloudServices);
        this.voconRecognizer = voconRecognizer;
        this.cloudServices = cloudServices;
        this.resultDispatcher = new SerialExecutor();
    }

    /**
     * The session is cleared only when the failing state is still current, so a late error from an
     * old recognition cannot end a newer one; the listener is told of the error either way.
     */
    static void notifyError(HybridRecognizer2 recognizer, RecognitionState session,
            HybridRecognitionError error, HybridRecognizerListener listener) {
        if (session == recognizer.session) {
            recognizer.session = null;
        }
        listener.onError(error);
    }

    static void dispatchCombinedResult(HybridRecognizer2 recognizer, RecognitionState session,
            InterpretedRecognition localRecognition, InterpretedRecognition cloudRecognition,
            InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener) {
        // Results of a session that is no longer current are dropped.
        if (session == recognizer.session) {
            // The task is stored on the session before it is queued. Because of the check above,
            // recognizer.session is the given session here.
            session.task = new HybridBuildTask(recognizer, localRecognition, cloudRecognition,
                    combiner, session, listener);
            recognizer.resultDispatcher.execute(recognizer.session.task);
        }
    }

    /**
     * Unlike dispatchCombinedResult, this carries the raw local result, the list of cloud results
     * and any cloud error, plus whether cloud recognition was attempted at all, into a
     * CompositeBuildTask.
     */
    static void dispatchLocalResult(HybridRecognizer2 recognizer, RecognitionState session,
            LocalRecognitionResult localResult, List cloudResults, CloudRecognitionError cloudError,
            boolean cloudRecognitionAttempted, HybridRecognizerListener listener) {
        // Results of a session that is no longer current are dropped.
        if (session == recognizer.session) {
            session.task = new CompositeBuildTask(recognizer, localResult, cloudResults,
                    cloudError, session, cloudRecognitionAttempted, listener);
            recognizer.resultDispatcher.execute(recognizer.session.task);
        }
    }

    /**
     * Always returns null, and drops the current session whichever recognition the caller belongs
     * to.
     */
    static RecognitionState clearSession(HybridRecognizer2 recognizer) {
        recognizer.session = null;
        return null;
    }

    // The duplicated audio feeds VoCon; the Speex-encoded copy goes to the cloud.
    private void connectPipes(AudioSource audioSource) {
        // Pipes left from an earlier recognition are disconnected first, so the new audio source
        // is the only one feeding the chain.
        releasePipes();

        this.duplicatorPipe = new DuplicatorPipe();
        this.duplicatorPipe.connectAudioSource(audioSource);
        this.recognitionSource = this.duplicatorPipe;

        this.speexEncoderPipe = new SpeexEncoderPipe();
        // The encoder reads from the duplicator rather than the raw source, so VoCon and the cloud
        // receive the same audio.
        this.speexEncoderPipe.connectAudioSource(this.duplicatorPipe);
        this.encodedSource = this.speexEncoderPipe;
    }

    /**
     * Fields already null are skipped, so this can run after stopRecognition and again from cancel
     * without acting twice on a pipe.
     */
    final void releasePipes() {
        if (this.duplicatorPipe != null) {
            this.duplicatorPipe.disconnectAudioSource();
            this.duplicatorPipe = null;
        }
        if (this.speexEncoderPipe != null) {
            this.speexEncoderPipe.disconnectAudioSource();
            this.speexEncoderPipe.release();
            this.speexEncoderPipe = null;
        }
    }

    /**
     * This overload always throws; callers must use an overload that takes an interpreter.
     */
    @Override
    public final void startRecognition(AudioSource audioSource, Scenario scenario, HybridRecognizerListener listener) {
        Logger.error(this, "Method is not supported. See other startRecognition() methods.");
        throw new UnsupportedOperationException("Method is not supported. See other startRecognition() methods.");
    }

    @Override
    public final void startRecognition(AudioSource audioSource, Scenario scenario, RecognitionInterpreter interpreter, HybridRecognizerListener listener) {
        Preconditions.checkArgNotNull("audioSource", audioSource);
        Preconditions.checkArgNotNull("scenario", scenario);
        Preconditions.checkArgNotNull("localArbitrationInterpreter", interpreter);
        Preconditions.checkArgNotNull("listener", listener);

        RecogSpec recogSpec = scenario.getCloudRecogSpec();
        List voconContexts = scenario.getVoconContexts();
        // At least one of the two must be present. When the cloud spec is null, no cloud
        // recognizer is created; when the contexts are null or empty, VoCon only detects speech.
        Preconditions.checkAtLeastOneNotNull("Cloud recognition spec and Vocon contexts", recogSpec, voconContexts);

        // Ending the previous recognition before replacing session means its late callbacks fail
        // the identity check.
        cancel();

        RecognitionState newSession = new RecognitionState((byte) 0);
        newSession.cloudResults = new ArrayList();
        // For example, a scenario with a cloud spec and an empty context list sets this to true,
        // so VoCon is started for speech detection only.
        newSession.notifyEveryResult = ((voconContexts == null) || (voconContexts.isEmpty()));
        this.session = newSession;

        connectPipes(audioSource);

        if (recogSpec != null) {
            newSession.cloudRecognizer = new CloudRecognizer(this.cloudServices);

            newSession.cloudRecognizer.startRecognition(recogSpec, this.encodedSource, new CloudResultListener(this, newSession, listener));
        }

        // If this.session changed while the cloud recognizer was starting (notifyError, for one,
        // clears it), VoCon is not started for this state.
        if (newSession != this.session) {
            return;
        }

        if (newSession.notifyEveryResult) {
            Logger.warn(this, "VoCon is only used for end-pointing in this recognition.");
            newSession.listening = true;
            this.voconRecognizer.startSpeechDetection(this.recognitionSource, new NBestSpeechListener(this, listener, newSession));
        } else {
            // The number of contexts is passed, with the shared voconResults list, to
            // VoconNBestListener.
            int resultCount = voconContexts.size();
            ArrayList voconResults = new ArrayList();
            newSession.listening = true;
            // The stop listener is given the recognizer and listener but not the session state.
            this.voconRecognizer.startRecognition(this.recognitionSource, voconContexts, new PipeStopListener(this, listener), null, new VoconNBestListener(this, newSession, voconResults, resultCount, interpreter, listener));
        }
    }

    /**
     * Same flow as the interpreter-only overload, but both sides get their own interpreter and the
     * listeners feed the combiner; no cloudResults list is created.
     */
    @Override
    public final void startRecognition(AudioSource audioSource, Scenario scenario, RecognitionInterpreter localInterpreter, RecognitionInterpreter cloudInterpreter, InterpretedRecognitionCombiner combiner, HybridRecognizerListener listener) {
        Preconditions.checkArgNotNull("audioSource", audioSource);
        Preconditions.checkArgNotNull("scenario", scenario);
        Preconditions.checkArgNotNull("localInterpreter", localInterpreter);
        Preconditions.checkArgNotNull("cloudInterpreter", cloudInterpreter);
        Preconditions.checkArgNotNull("hybridCombiner", combiner);
        Preconditions.checkArgNotNull("listener", listener);

        RecogSpec recogSpec = scenario.getCloudRecogSpec();
        List voconContexts = scenario.getVoconContexts();
        Preconditions.checkAtLeastOneNotNull("Cloud recognition spec and Vocon contexts", recogSpec, voconContexts);

        cancel();

        RecognitionState newSession = new RecognitionState((byte) 0);
        newSession.notifyEveryResult = ((voconContexts == null) || (voconContexts.isEmpty()));
        this.session = newSession;

        connectPipes(audioSource);

        if (recogSpec != null) {
            newSession.cloudRecognizer = new CloudRecognizer(this.cloudServices);

            newSession.cloudRecognizer.startRecognition(recogSpec, this.encodedSource, new CloudInterpretListener(this, newSession, cloudInterpreter, combiner, listener));
        }

        if (newSession != this.session)
            return;

        if (newSession.notifyEveryResult) {
            Logger.warn(this, "VoCon is only used for end-pointing in this recognition.");
            newSession.listening = true;
            this.voconRecognizer.startSpeechDetection(this.recognitionSource, new LocalSpeechListener(this, listener, newSession));
        } else {
            newSession.listening = true;
            this.voconRecognizer.startRecognition(this.recognitionSource, voconContexts, new SpeechStopListener(this, listener), null, new LocalResultListener(this, newSession, localInterpreter, combiner, listener));
        }
    }

    @Override
    public final void stopRecognition() {
        // The session is kept so results still arriving can pass the identity check in the
        // dispatch methods.
        if (this.session != null) {
            this.voconRecognizer.stopListening();
            releasePipes();
            // In speech-detection-only mode VoCon yields no recognition, so the cloud recognizer
            // is asked to process its result once listening ends.
            if (this.session.notifyEveryResult) {
                this.session.listening = false;
                CloudRecognizer cloudRecognizer = this.session.cloudRecognizer;
                if (cloudRecognizer != null)
                    cloudRecognizer.processResult();
            }
        }
    }

    @Override
    public final void cancel() {
        if (this.session != null) {
            // Partial results are cleared on the state object itself, because listeners still hold
            // a reference to it.
            this.session.localRecognition = null;
            this.session.cloudRecognition = null;
            CloudRecognizer cloudRecognizer = this.session.cloudRecognizer;
            // session is nulled before either recognizer is cancelled, so any callback fired
            // during cancellation is treated as stale and dropped.
            this.session = null;
            this.voconRecognizer.cancelRecognition();
            if (cloudRecognizer != null)
                cloudRecognizer.cancel();
            releasePipes();
        }
    }
}
