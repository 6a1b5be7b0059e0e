/*
 * Serializes hybrid TTS requests: each generateTts call queues a QueuedTts and returns its
 * BufferingPipe at once, and processQueue starts the next request only when none is active. An
 * active request tries the cloud vocalizer first when it has a cloud spec. CloudTtsListener then
 * connects the cloud audio or, on error, falls back to the local vocalizer, whose completion
 * LocalTtsListener reports. activeTts, resamplerPipe and decoderPipe are shared with those
 * listeners, which clear activeTts and call processQueue to advance. Output reaches callers as
 * outputType, 16 kHz PCM.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioSource;
import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.pipes.BufferingPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.ResamplerPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexDecoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.CloudServices;
import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.CloudVocalizer;
import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.TtsSpec;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;

import java.util.LinkedList;

public class HybridVocalizer {

    final Vocalizer localVocalizer;
    /**
     * The request being generated; null means idle. The listeners read it to find the caller's
     * pipe and listener.
     */
    QueuedTts activeTts;
    ResamplerPipe resamplerPipe;
    SpeexDecoderPipe decoderPipe;
    final AudioType outputType;
    private final CloudVocalizer cloudVocalizer;
    /**
     * Requests not yet started, in arrival order: generateTts appends and processQueue removes
     * from the head.
     */
    private final LinkedList pendingQueue;

    public HybridVocalizer(Vocalizer localVocalizer, CloudServices cloudServices) {
        Preconditions.checkNotNull("localVocalizer", localVocalizer);
        Preconditions.checkNotNull("cloudServices", cloudServices);
        this.localVocalizer = localVocalizer;
        this.cloudVocalizer = new CloudVocalizer(cloudServices);
        this.pendingQueue = new LinkedList();
        this.outputType = AudioType.PCM_16k;
    }

    public AudioSource generateTts(HybridTtsSpec hybridTtsSpec, HybridVocalizerListener listener) {
        Preconditions.checkNotNull("hybridTtsSpec", hybridTtsSpec);
        // Created in outputType up front and returned at once; audio is connected to it later,
        // when the request becomes active.
        BufferingPipe bufferingPipe = new BufferingPipe(outputType);
        pendingQueue.add(new QueuedTts(hybridTtsSpec, bufferingPipe, listener));
        processQueue();

        return bufferingPipe;
    }

    /**
     * Called after enqueuing and by the listeners once they clear activeTts. It does nothing while
     * a request is active or the queue is empty.
     */
    final void processQueue() {
        if(activeTts == null) {
            if(!pendingQueue.isEmpty()) {
                QueuedTts activeTts = (QueuedTts)pendingQueue.remove();
                TtsSpec ttsSpec = activeTts.spec.getCloudSpec();
                Data.Dictionary localSpec = activeTts.spec.getLocalSpec();
                Preconditions.checkAnyNotNull("Cloud and local TTS specs ", ttsSpec, localSpec);
                // Uses the cloud audio type when the cloud is tried and the local vocalizer's type
                // otherwise; CloudTtsListener reads this type to choose between decoder and
                // resampler.
                BufferingPipe cloudPipe = new BufferingPipe(ttsSpec != null?ttsSpec.getAudioType():this.localVocalizer.getAudioType());
                LocalTtsListener localListener = new LocalTtsListener(this);
                CloudVocalizer.Listener cloudListener = new CloudTtsListener(this, cloudPipe, localSpec, localListener);
                // Set before generation starts, because the listeners need it and the onError call
                // below runs them immediately.
                this.activeTts = activeTts;
                if(ttsSpec != null) {
                    // Speex audio is decoded by the cloud listener once generation succeeds
                    if(cloudPipe.getAudioType().encoding == AudioType.Encoding.SPEEX) {
                        ;
                    }

                    cloudPipe.connectAudioSource(this.cloudVocalizer.generateTts(ttsSpec, cloudListener));
                } else {
                    // No cloud spec: the cloud listener's error path starts the local vocalizer
                    // directly, with null as the TransactionError.
                    cloudListener.onError(null);
                }
            }

        }
    }

    /**
     * Stops both engines, disconnects each caller pipe and fails the active request and every
     * queued one with HybridTtsError(null, true). activeTts is nulled, so engine callbacks
     * delivered afterward are ignored by the listeners' guards.
     */
    public void cancelTts() {
        this.releasePipes();
        this.localVocalizer.cancelTts();
        this.cloudVocalizer.cancel();
        if(this.activeTts != null) {
            this.activeTts.pipe.disconnectAudioSource();
            if(this.activeTts.listener != null) {
                this.activeTts.listener.onError(new HybridTtsError(null, true));
            }

            this.activeTts = null;
        }

        // Queued requests never started, so only their pipes and listeners are touched. clear()
        // runs after the loop so the list is not modified during iteration.
        for(QueuedTts hybridTts : (LinkedList<QueuedTts>)this.pendingQueue) {
            hybridTts.pipe.disconnectAudioSource();
            if(hybridTts.listener != null) {
                hybridTts.listener.onError(new HybridTtsError(null, true));
            }
        }

        this.pendingQueue.clear();
    }

    /**
     * Tears down whichever of decoder and resampler exist and nulls each one, so a repeated call
     * does nothing.
     */
    final void releasePipes() {
        if(this.decoderPipe != null) {
            this.decoderPipe.disconnectAudioSource();
            this.decoderPipe.release();
            this.decoderPipe = null;
        }

        if(this.resamplerPipe != null) {
            this.resamplerPipe.disconnectAudioSource();
            this.resamplerPipe.release();
            this.resamplerPipe = null;
        }

    }
}
