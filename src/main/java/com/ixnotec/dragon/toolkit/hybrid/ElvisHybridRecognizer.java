/*
 * Runs one hybrid recognition at a time, feeding the same audio to the local Elvis recognizer and,
 * Speex-encoded, to a CloudRecognizer. startRecognition cancels any previous run, creates a
 * RecognitionSession and builds two pipe paths: source to DuplicatorPipe to Elvis, and
 * DuplicatorPipe to SpeexEncoderPipe to the cloud. The per-session listeners share state through
 * that session object and through the package-visible session, elvisRecognizer, taskRunner and
 * releasePipes members. Elvis either recognizes against the scenario's constraints or, when there
 * are none, only detects the end of speech that closes the cloud request. Results from both sides
 * are combined by an ElvisHybridBuildTask run on taskRunner.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.pipes.DuplicatorPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexEncoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.RecogSpec;
import com.ixnotec.dragon.toolkit.elvis.ElvisRecognizer;
import com.ixnotec.dragon.toolkit.grammar.Scenario;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;
import com.ixnotec.dragon.toolkit.recognition.RecognitionInterpreter;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.internal.SerialExecutor;

import java.util.List;

final class ElvisHybridRecognizer extends HybridRecognizer {
    final ElvisRecognizer elvisRecognizer;
    private final CloudServices cloudServices;
    RecognitionSession session;
    private DuplicatorPipe audioDuplicator;
    private SpeexEncoderPipe encoder;
    private AudioSource elvisAudio;
    private AudioSource cloudAudio;
    final SerialExecutor taskRunner;
    private RecognitionInterpreter localInterpreter;
    private RecognitionInterpreter cloudInterpreter;
    private InterpretedRecognitionCombiner combiner;

    /**
     * Stores the default interpreters and combiner used by the three-argument startRecognition.
     */
    @Deprecated
    public ElvisHybridRecognizer(final ElvisRecognizer elvisRecognizer, final CloudServices cloudServices,
                                 final RecognitionInterpreter localInterpreter, final RecognitionInterpreter cloudInterpreter,
                                 final InterpretedRecognitionCombiner combiner) {
        Preconditions.checkNotNull("elvisRecognizer", elvisRecognizer);
        Preconditions.checkNotNull("cloudServices", cloudServices);
        Preconditions.checkNotNull("elvisInterpreter", localInterpreter);
        Preconditions.checkNotNull("cloudInterpreter", cloudInterpreter);
        Preconditions.checkNotNull("hybridCombiner", combiner);
        this.elvisRecognizer = elvisRecognizer;
        this.cloudServices = cloudServices;
        this.localInterpreter = localInterpreter;
        this.cloudInterpreter = cloudInterpreter;
        this.combiner = combiner;
        this.taskRunner = new SerialExecutor();
    }

    /**
     * Leaves the default interpreters and combiner null. The three-argument startRecognition then
     * passes nulls to the six-argument overload, whose checkNotNull calls reject them, so this
     * constructor's users must supply the interpreters and combiner on each call.
     */
    public ElvisHybridRecognizer(final ElvisRecognizer elvisRecognizer, final CloudServices cloudServices) {
        Preconditions.checkNotNull("elvisRecognizer", elvisRecognizer);
        Preconditions.checkNotNull("cloudServices", cloudServices);
        this.elvisRecognizer = elvisRecognizer;
        this.cloudServices = cloudServices;
        this.taskRunner = new SerialExecutor();
    }

    @Override
    public final void startRecognition(final AudioSource audioSource, final Scenario scenario, final HybridRecognizerListener listener) {
        this.startRecognition(audioSource, scenario, this.localInterpreter, this.cloudInterpreter, this.combiner,
                listener);
    }

    @Override
    public final void startRecognition(final AudioSource audioSource, final Scenario scenario, final RecognitionInterpreter localInterp, final HybridRecognizerListener listener) {
        Logger.error(this, "Method is not supported. Use VoconHybridRecognizer instead.");
        throw new UnsupportedOperationException("Method is not supported. Use VoconHybridRecognizer instead.");
    }

    @Override
    public final void startRecognition(final AudioSource audioSource, final Scenario scenario, final RecognitionInterpreter localInterpreter,
                                       final RecognitionInterpreter cloudInterpreter, final InterpretedRecognitionCombiner combiner, final HybridRecognizerListener listener) {
        Preconditions.checkNotNull("audioSource", audioSource);
        Preconditions.checkNotNull("scenario", scenario);
        Preconditions.checkNotNull("localInterpreter", localInterpreter);
        Preconditions.checkNotNull("cloudInterpreter", cloudInterpreter);
        Preconditions.checkNotNull("hybridCombiner", combiner);
        Preconditions.checkNotNull("listener", listener);
        final RecogSpec cloudRecogSpec = scenario.getCloudRecogSpec();
        final List elvisConstraints = scenario.getElvisConstraints();
        // With only constraints, Elvis recognizes alone; with only a cloud spec, Elvis is used
        // just for end-pointing; with both, the results are combined.
        Preconditions.checkAnyNotNull("Cloud recognition spec and Elvis constraints ", cloudRecogSpec, elvisConstraints);
        // Runs before the new session is stored, so it tears down the previous session's
        // recognizers and pipes, not the new one's.
        this.cancel();
        final RecognitionSession session = new RecognitionSession();
        // An empty constraint list is treated the same as none.
        session.endpointOnly = (elvisConstraints == null || elvisConstraints.isEmpty());
        this.session = session;
        // Also clears pipes when no previous session existed for cancel() to clean up.
        this.releasePipes();
        (this.audioDuplicator = new DuplicatorPipe()).connectAudioSource(audioSource);
        // Elvis reads the raw duplicated audio while the encoder reads a second copy, so both
        // recognizers see the same samples.
        this.elvisAudio = this.audioDuplicator;
        (this.encoder = new SpeexEncoderPipe()).connectAudioSource((AudioSource)this.audioDuplicator);
        this.cloudAudio = (AudioSource)this.encoder;
        if (cloudRecogSpec != null) {
            session.cloudRecognizer = new CloudRecognizer(this.cloudServices);
            session.cloudRecognizer.startRecognition(cloudRecogSpec, this.cloudAudio,
                    new ElvisHybridCloudListener(this, session, cloudInterpreter, combiner, listener));
        }
        // If this.session no longer refers to the new session by now, for example because a
        // callback made during the cloud start cleared it, Elvis is not started.
        if (session != this.session) {
            return;
        }
        if (session.endpointOnly) {
            Logger.warn(this, "Elvis is only used for end-pointing in this recognition.");
            // Set before Elvis starts so that its callbacks are accepted;
            // ElvisHybridEndpointListener clears it at end of speech.
            session.elvisPending = true;
            this.elvisRecognizer.startSpeechDetection(this.elvisAudio, new ElvisHybridEndpointListener(this, listener, session));
        }
        else {
            session.elvisPending = true;
            // Speech events and results go to separate listeners; the result listener decides when
            // the session completes.
            this.elvisRecognizer.startRecognition(this.elvisAudio, elvisConstraints, new ElvisHybridSpeechListener(this, listener),
                    new ElvisHybridResultListener(this, session, localInterpreter, combiner, listener));
        }
    }

    /**
     * In endpoint-only mode a manual stop stands in for end of speech: Elvis is marked done and
     * the cloud recognizer is told to produce its result. In constraint mode only listening stops,
     * and the session waits for the Elvis result.
     */
    @Override
    public final void stopRecognition() {
        if (this.session != null) {
            this.elvisRecognizer.stopListening();
            this.releasePipes();
            if (this.session.endpointOnly) {
                this.session.elvisPending = false;
                if (this.session.cloudRecognizer != null) {
                    this.session.cloudRecognizer.processResult();
                }
            }
        }
    }

    @Override
    public final void cancel() {
        if (this.session != null) {
            this.session.elvisResult = null;
            this.session.cloudResult = null;
            final CloudRecognizer currentCloudRecognizer = this.session.cloudRecognizer;
            this.session = null;
            this.elvisRecognizer.cancelRecognition();
            if (currentCloudRecognizer != null) {
                currentCloudRecognizer.cancel();
            }
            this.releasePipes();
        }
    }

    /**
     * Each field is nulled after teardown, so a repeated call does nothing. The listeners call
     * this too, sometimes more than once per session.
     */
    final void releasePipes() {
        if (this.audioDuplicator != null) {
            this.audioDuplicator.disconnectAudioSource();
            this.audioDuplicator = null;
        }
        if (this.encoder != null) {
            this.encoder.disconnectAudioSource();
            this.encoder.release();
            this.encoder = null;
        }
    }
}
