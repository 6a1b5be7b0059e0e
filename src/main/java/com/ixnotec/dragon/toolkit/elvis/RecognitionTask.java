/*
 * Lives for one listening session: a start method sets the mode, posts the engine start to the
 * worker and registers the task as a sink, after which each chunksAvailable posts processAudio to
 * drain the source. End of speech, stopListening, a failure or cancel ends the session; finish
 * marks it done, removes the sink and has the main handler clear the recognizer's
 * activeRecognition if it is still this task. The task shares the recognizer's engine,
 * adaptationActive flag and stateFileName.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;
import com.ixnotec.dragon.toolkit.audio.AudioEnergyListener;
import com.ixnotec.dragon.toolkit.audio.AudioSink;
import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One recognition, wakeup, adaptation or speech detection: the audio of its source goes to the
 * engine on the worker handler, and the outcome goes to the listeners on the recognizer's main
 * handler. The engine answers each audio batch with a status: nothing heard yet, speech going on,
 * end of speech, or an error.
 */
final class RecognitionTask implements AudioSink {
    /**
     * Any status other than these three makes processAudio take the next chunk without a callback.
     */
    static final int STATUS_SPEECH = 1;
    static final int STATUS_END_OF_SPEECH = 2;
    static final int STATUS_ERROR = 3;

    /**
     * Set by the start method used; picks the engine's process and stop calls and how complete
     * ends the task.
     */
    private static final int MODE_RECOGNITION = 0;
    private static final int MODE_WAKEUP = 1;
    private static final int MODE_ADAPTATION = 2;
    private static final int MODE_DETECTION = 3;

    final AbstractElvisRecognizer recognizer;
    final Grammar grammar;
    final ElvisRecognizer.ResultListener resultListener;
    final SpeechDetectionListener speechListener;
    final AudioEnergyListener energyListener;
    final ElvisRecognizer.AdaptationStepListener stepListener;

    private AudioSource source;
    private int mode;
    private boolean seamless;
    private boolean stopOnRecognition;
    private String referenceText;
    /**
     * True between a reported start and end of speech, so each utterance gives at most one
     * onStartOfSpeech, and onEndOfSpeech only follows one.
     */
    private boolean speechStarted;
    /** Set once the task ended; read on the worker, set there or on the calling thread. */
    private volatile boolean finished;

    /**
     * One Runnable is reused for every post; each run drains all chunks available, so a later one
     * may find none and return.
     */
    private final Runnable processAudio = new Runnable() {
        @Override
        public void run() {
            processAudio();
        }
    };

    RecognitionTask(AbstractElvisRecognizer recognizer, Grammar grammar,
            ElvisRecognizer.ResultListener resultListener, SpeechDetectionListener speechListener,
            AudioEnergyListener energyListener, ElvisRecognizer.AdaptationStepListener stepListener) {
        this.recognizer = recognizer;
        this.grammar = grammar;
        this.resultListener = resultListener;
        this.speechListener = speechListener;
        this.energyListener = energyListener;
        this.stepListener = stepListener;
    }

    void startRecognition(AudioSource audioSource, List constraintNames) {
        mode = MODE_RECOGNITION;
        // Copied at call time, so later changes to the caller's list do not reach the worker; a
        // null list throws here, on the calling thread.
        final List<String> constraints = new ArrayList<String>(constraintNames);
        start(audioSource, new Runnable() {
            @Override
            public void run() {
                if (!recognizer.engine.startRecognizing(constraints)) {
                    fail(ElvisError.START_FAILED, "Unable to start recognition");
                }
            }
        });
    }

    void startWakeup(AudioSource audioSource, List wakeupPhrases, final int wakeupPenalty,
            final int pauseDurationMs, int engineWakeupMode) {
        mode = MODE_WAKEUP;
        // Only engine wakeup mode 1 counts as seamless; the flag is passed to getWakeupResult.
        seamless = engineWakeupMode == 1;
        final List<String> phrases = new ArrayList<String>(wakeupPhrases);
        start(audioSource, new Runnable() {
            @Override
            public void run() {
                if (!recognizer.engine.startWakeupMode(phrases, wakeupPenalty, pauseDurationMs)) {
                    fail(ElvisError.START_FAILED, "Unable to start wakeup mode");
                }
            }
        });
    }

    void startAdaptation(AudioSource audioSource, String text, boolean stopOnRecognition) {
        mode = MODE_ADAPTATION;
        this.referenceText = text;
        this.stopOnRecognition = stopOnRecognition;
        start(audioSource, new Runnable() {
            @Override
            public void run() {
                // The recognizer-wide flag tells stopEngine that an adaptation session is open and
                // is to be ended with endAdaptationSession.
                recognizer.adaptationActive = recognizer.engine.startAdaptation(referenceText);
                if (!recognizer.adaptationActive) {
                    fail(ElvisError.START_FAILED, "Unable to start adaptation");
                }
            }
        });
    }

    void startSpeechDetection(AudioSource audioSource, final int silenceDurationMs, final int ignoreDurationMs,
            final boolean endOfSilence) {
        mode = MODE_DETECTION;
        start(audioSource, new Runnable() {
            @Override
            public void run() {
                // The engine takes the ignore duration before the silence duration, and the
                // negation of endOfSilence.
                if (!recognizer.engine.startEndpointing(ignoreDurationMs, silenceDurationMs, !endOfSilence, null)) {
                    fail(ElvisError.START_FAILED, "Unable to start speech detection");
                }
            }
        });
    }

    /**
     * Ends the task as if speech had ended: a recognition gives its result, an adaptation step is
     * processed. endOfAudio says the source closed, which the speech listener hears as end of
     * speech.
     */
    void stopListening(final boolean endOfAudio) {
        // Posted, so it runs after audio work already queued on the worker; a task that finished
        // in between is left alone.
        recognizer.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    if (endOfAudio) {
                        notifyEndOfSpeech();
                    }
                    // In detection mode this only stops endpointing; no result listener is called.
                    complete();
                }
            }
        });
    }

    /** Ends the task without any callback. */
    void cancel() {
        // A task already ended by complete, fail or an earlier cancel is left as is.
        if (finished) {
            return;
        }
        // Set on the calling thread so a processAudio loop already running on the worker stops at
        // its next check; the engine itself is only stopped on the worker.
        finished = true;
        detach();
        recognizer.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // true discards an open adaptation session instead of keeping it.
                stopEngine(true);
            }
        });
    }

    @Override
    public void chunksAvailable(AudioSource audioSource) {
        recognizer.workerHandler.post(processAudio);
    }

    @Override
    public void sourceClosed(AudioSource audioSource) {
        // processAudio is posted before the stop, so the last chunks reach the engine before
        // complete runs.
        recognizer.workerHandler.post(processAudio);
        stopListening(true);
    }

    private void start(AudioSource audioSource, Runnable engineStart) {
        source = audioSource;
        // Added before the engine starts, so no audio is lost; the worker runs the start first.
        recognizer.workerHandler.post(engineStart);
        audioSource.addAudioSink(this);
    }

    private void detach() {
        AudioSource audioSource = source;
        if (audioSource != null) {
            audioSource.removeAudioSink(this);
        }
    }

    /** Runs on the worker: hands the audio read so far to the engine. */
    void processAudio() {
        AudioChunk chunk;
        // finished is checked before each chunk, so a fail, finish or cancel stops reading even in
        // the middle of a batch.
        while (!finished && (chunk = source.getAudioChunkForSink(this)) != null) {
            int status;
            if (mode == MODE_WAKEUP) {
                // Wakeup also passes the chunk timestamp and detection uses endpointing;
                // recognition and adaptation both use processAudio.
                status = recognizer.engine.processWakeupAudio(chunk.audioShorts, chunk.audioTimestamp);
            } else if (mode == MODE_DETECTION) {
                status = recognizer.engine.processEndpointingAudio(chunk.audioShorts);
            } else {
                status = recognizer.engine.processAudio(chunk.audioShorts);
            }
            if (energyListener != null) {
                // The level is read after each chunk and posted, so the energy listener hears one
                // value per chunk.
                final float level = recognizer.engine.getSoundLevel();
                recognizer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        energyListener.onAudioEnergy(level);
                    }
                });
            }
            if (status == STATUS_ERROR) {
                // fail sets finished, so the loop ends after this chunk.
                fail(ElvisError.PROCESSING_FAILED, "Error processing audio");
            } else if (status == STATUS_SPEECH && !speechStarted) {
                speechStarted = true;
                if (speechListener != null) {
                    recognizer.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            speechListener.onStartOfSpeech();
                        }
                    });
                }
            } else if (status == STATUS_END_OF_SPEECH) {
                // For an adaptation that restarts, complete leaves finished false, so the loop
                // keeps feeding chunks to the new step.
                notifyEndOfSpeech();
                complete();
            }
        }
    }

    private void notifyEndOfSpeech() {
        if (speechStarted && speechListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    speechListener.onEndOfSpeech();
                }
            });
        }
        // Reset even when nothing was reported, so the next speech status starts a new utterance.
        speechStarted = false;
    }

    /** Runs on the worker: the outcome of the utterance heard. */
    private void complete() {
        // Each end of speech is one adaptation step. E.g. with stopOnRecognition false, a
        // successful step restarts adaptation on the same text and the task keeps running; a
        // failed step finishes the task and discards the session.
        if (mode == MODE_ADAPTATION) {
            final boolean success = recognizer.engine.processAdaptation();
            if (stopOnRecognition || !success) {
                finish();
                stopEngine(!success);
            } else {
                recognizer.engine.startAdaptation(referenceText);
            }
            // The step listener hears the step whether the task ends or continues.
            if (stepListener != null) {
                recognizer.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stepListener.onStepComplete(success);
                    }
                });
            }
            return;
        }
        // finish is called first, so its post clearing activeRecognition reaches the main handler
        // before the result post.
        finish();
        ElvisResult result = null;
        if (mode == MODE_RECOGNITION) {
            // A recognition is stopped before its result is read, while a wakeup result is read
            // before wakeup mode stops.
            recognizer.engine.stopRecognizing(false);
            result = recognizer.engine.getResult(grammar);
            recognizer.updateLoggingStatus();
        } else if (mode == MODE_WAKEUP) {
            result = recognizer.engine.getWakeupResult(seamless);
            recognizer.engine.stopWakeupMode();
        } else {
            // Speech detection ends without a result; only the speech listener hears of it.
            recognizer.engine.stopEndpointing();
            return;
        }
        final ElvisResult outcome = result;
        recognizer.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (outcome != null) {
                    resultListener.onResult(outcome);
                } else {
                    resultListener.onError(new ElvisError(ElvisError.NO_RESULT, "No result"));
                }
            }
        });
    }

    /** Runs on the worker. */
    private void fail(int reasonCode, String reason) {
        // Ignored once the task has ended, so an error after complete or an earlier fail is not
        // reported.
        if (finished) {
            return;
        }
        finish();
        stopEngine(true);
        final ElvisError error = new ElvisError(reasonCode, reason);
        recognizer.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only one listener hears the error, the result listener first; with neither set,
                // nothing is called.
                if (resultListener != null) {
                    resultListener.onError(error);
                } else if (stepListener != null) {
                    stepListener.onError(error);
                }
            }
        });
    }

    private void finish() {
        finished = true;
        detach();
        recognizer.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compared by identity so a late task does not clear a newer active recognition.
                if (recognizer.activeRecognition == RecognitionTask.this) {
                    recognizer.activeRecognition = null;
                }
            }
        });
    }

    /** Runs on the worker: leaves the engine's current mode; an adaptation is saved unless discarded. */
    private void stopEngine(boolean discard) {
        if (mode == MODE_RECOGNITION) {
            recognizer.engine.stopRecognizing(false);
        } else if (mode == MODE_WAKEUP) {
            recognizer.engine.stopWakeupMode();
        } else if (mode == MODE_DETECTION) {
            recognizer.engine.stopEndpointing();
        } else if (recognizer.adaptationActive) {
            recognizer.adaptationActive = false;
            recognizer.engine.endAdaptationSession(recognizer.stateFileName, discard);
        }
    }
}
