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
     * The current session. Callbacks carry the session they were created for and compare it with
     * this field, so anything from a replaced or cancelled session is ignored.
     */
    RecognitionState session;
    final VoconRecognizer voconRecognizer;
    final SerialExecutor resultDispatcher;

    public HybridRecognizer2(VoconRecognizer paramVoconRecognizer, CloudServices paramCloudServices) {
        Preconditions.checkArgNotNull("voconRecognizer", paramVoconRecognizer);
        Preconditions.checkArgNotNull("cloudServices", paramCloudServices);
        this.voconRecognizer = paramVoconRecognizer;
        this.cloudServices = paramCloudServices;
        this.resultDispatcher = new SerialExecutor();
    }

    /**
     * Clears the current session only when the failing session is that session, but the listener
     * is told of the error either way.
     */
    static void notifyError(HybridRecognizer2 recognizer, RecognitionState paramSession,
            HybridRecognitionError paramError, HybridRecognizerListener paramListener) {
        if (paramSession == recognizer.session) {
            recognizer.session = null;
        }
        paramListener.onError(paramError);
    }

    static void dispatchCombinedResult(HybridRecognizer2 recognizer, RecognitionState paramSession,
            InterpretedRecognition paramLocalRecognition, InterpretedRecognition paramCloudRecognition,
            InterpretedRecognitionCombiner paramCombiner, HybridRecognizerListener paramListener) {
        // Results of a session that is no longer current are dropped.
        if (paramSession == recognizer.session) {
            // The task is stored on the session before it is queued. Because of the check above,
            // recognizer.session is paramSession here.
            paramSession.task = new HybridBuildTask(recognizer, paramLocalRecognition, paramCloudRecognition,
                    paramCombiner, paramSession, paramListener);
            recognizer.resultDispatcher.execute(recognizer.session.task);
        }
    }

    static void dispatchLocalResult(HybridRecognizer2 recognizer, RecognitionState paramSession,
            LocalRecognitionResult paramLocalResult, List paramCloudResults, CloudRecognitionError paramCloudError,
            boolean paramCloudRecognitionAttempted, HybridRecognizerListener paramListener) {
        // Results of a session that is no longer current are dropped.
        if (paramSession == recognizer.session) {
            paramSession.task = new CompositeBuildTask(recognizer, paramLocalResult, paramCloudResults,
                    paramCloudError, paramSession, paramCloudRecognitionAttempted, paramListener);
            recognizer.resultDispatcher.execute(recognizer.session.task);
        }
    }

    /**
     * Always returns null, so a caller can clear the session and use the result in one expression.
     */
    static RecognitionState clearSession(HybridRecognizer2 recognizer) {
        recognizer.session = null;
        return null;
    }

    // The duplicated audio feeds VoCon; the Speex-encoded copy goes to the cloud.
    private void connectPipes(AudioSource paramAudioSource) {
        // Drops the pipes of any earlier recognition before new ones take their place.
        releasePipes();

        this.duplicatorPipe = new DuplicatorPipe();
        this.duplicatorPipe.connectAudioSource(paramAudioSource);
        this.recognitionSource = this.duplicatorPipe;

        this.speexEncoderPipe = new SpeexEncoderPipe();
        // The encoder reads from the duplicator, so VoCon and the cloud recognizer get the same
        // audio.
        this.speexEncoderPipe.connectAudioSource(this.duplicatorPipe);
        this.encodedSource = this.speexEncoderPipe;
    }

    /**
     * Each pipe is handled only when set and is nulled afterwards, so repeated calls do nothing.
     * Only the encoder is also released.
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

    @Override
    public final void startRecognition(AudioSource paramAudioSource, Scenario paramScenario, HybridRecognizerListener paramListener) {
        // This overload always throws; an interpreter must be passed through one of the other
        // overloads.
        Logger.error(this, "Method is not supported. See other startRecognition() methods.");
        throw new UnsupportedOperationException("Method is not supported. See other startRecognition() methods.");
    }

    @Override
    public final void startRecognition(AudioSource paramAudioSource, Scenario paramScenario, RecognitionInterpreter paramRecognitionInterpreter, HybridRecognizerListener paramListener) {
        Preconditions.checkArgNotNull("audioSource", paramAudioSource);
        Preconditions.checkArgNotNull("scenario", paramScenario);
        Preconditions.checkArgNotNull("localArbitrationInterpreter", paramRecognitionInterpreter);
        Preconditions.checkArgNotNull("listener", paramListener);

        RecogSpec localRecogSpec = paramScenario.getCloudRecogSpec();
        List localList = paramScenario.getVoconContexts();
        // Either may be null, but not both. A null spec with an empty context list still passes,
        // and then only end-pointing runs.
        Preconditions.checkAtLeastOneNotNull("Cloud recognition spec and Vocon contexts", localRecogSpec, localList);

        // Cancelling first nulls the previous session, so its pending callbacks are dropped.
        cancel();

        RecognitionState localSession = new RecognitionState((byte) 0);
        localSession.cloudResults = new ArrayList();
        // With null or empty contexts, VoCon is used only for end-pointing.
        localSession.notifyEveryResult = ((localList == null) || (localList.isEmpty()));
        // Set before any recognizer starts, so their callbacks can be matched against it.
        this.session = localSession;

        connectPipes(paramAudioSource);

        if (localRecogSpec != null) {
            localSession.cloudRecognizer = new CloudRecognizer(this.cloudServices);

            localSession.cloudRecognizer.startRecognition(localRecogSpec, this.encodedSource, new CloudResultListener(this, localSession, paramListener));
        }

        // Starting the cloud recognizer may already have ended or replaced the session through its
        // listener. In that case VoCon is not started.
        if (localSession != this.session) {
            return;
        }

        if (localSession.notifyEveryResult) {
            Logger.warn(this, "VoCon is only used for end-pointing in this recognition.");
            localSession.listening = true;
            this.voconRecognizer.startSpeechDetection(this.recognitionSource, new NBestSpeechListener(this, paramListener, localSession));
        } else {
            int i = localList.size();
            ArrayList localArrayList = new ArrayList();
            localSession.listening = true;
            this.voconRecognizer.startRecognition(this.recognitionSource, localList, new PipeStopListener(this, paramListener), null, new VoconNBestListener(this, localSession, localArrayList, i, paramRecognitionInterpreter, paramListener));
        }
    }

    @Override
    public final void startRecognition(AudioSource paramAudioSource, Scenario paramScenario, RecognitionInterpreter paramRecognitionInterpreter1, RecognitionInterpreter paramRecognitionInterpreter2, InterpretedRecognitionCombiner paramInterpretedRecognitionCombiner, HybridRecognizerListener paramListener) {
        Preconditions.checkArgNotNull("audioSource", paramAudioSource);
        Preconditions.checkArgNotNull("scenario", paramScenario);
        Preconditions.checkArgNotNull("localInterpreter", paramRecognitionInterpreter1);
        Preconditions.checkArgNotNull("cloudInterpreter", paramRecognitionInterpreter2);
        Preconditions.checkArgNotNull("hybridCombiner", paramInterpretedRecognitionCombiner);
        Preconditions.checkArgNotNull("listener", paramListener);

        RecogSpec localRecogSpec = paramScenario.getCloudRecogSpec();
        List localList = paramScenario.getVoconContexts();
        Preconditions.checkAtLeastOneNotNull("Cloud recognition spec and Vocon contexts", localRecogSpec, localList);

        cancel();

        RecognitionState localSession = new RecognitionState((byte) 0);
        localSession.notifyEveryResult = ((localList == null) || (localList.isEmpty()));
        this.session = localSession;

        connectPipes(paramAudioSource);

        if (localRecogSpec != null) {
            localSession.cloudRecognizer = new CloudRecognizer(this.cloudServices);

            localSession.cloudRecognizer.startRecognition(localRecogSpec, this.encodedSource, new CloudInterpretListener(this, localSession, paramRecognitionInterpreter2, paramInterpretedRecognitionCombiner, paramListener));
        }

        // Same check as in the other overload: VoCon is skipped if the cloud start ended the
        // session.
        if (localSession != this.session)
            return;

        if (localSession.notifyEveryResult) {
            Logger.warn(this, "VoCon is only used for end-pointing in this recognition.");
            localSession.listening = true;
            this.voconRecognizer.startSpeechDetection(this.recognitionSource, new LocalSpeechListener(this, paramListener, localSession));
        } else {
            localSession.listening = true;
            this.voconRecognizer.startRecognition(this.recognitionSource, localList, new SpeechStopListener(this, paramListener), null, new LocalResultListener(this, localSession, paramRecognitionInterpreter1, paramInterpretedRecognitionCombiner, paramListener));
        }
    }

    @Override
    public final void stopRecognition() {
        // Stops VoCon input and releases the pipes. Only in end-pointing mode is the cloud
        // recognizer told to process its result here.
        if (this.session != null) {
            this.voconRecognizer.stopListening();
            releasePipes();
            if (this.session.notifyEveryResult) {
                this.session.listening = false;
                CloudRecognizer localCloudRecognizer = this.session.cloudRecognizer;
                if (localCloudRecognizer != null)
                    localCloudRecognizer.processResult();
            }
        }
    }

    @Override
    public final void cancel() {
        // The session is nulled before the recognizers are cancelled, so callbacks raised during
        // cancellation see a different session and are dropped. The cloud recognizer is read first
        // because it cannot be reached through the session afterwards.
        if (this.session != null) {
            this.session.localRecognition = null;
            this.session.cloudRecognition = null;
            CloudRecognizer localCloudRecognizer = this.session.cloudRecognizer;
            this.session = null;
            this.voconRecognizer.cancelRecognition();
            if (localCloudRecognizer != null)
                localCloudRecognizer.cancel();
            releasePipes();
        }
    }
}
