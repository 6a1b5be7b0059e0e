/*
 * Receives the outcome of one cloud TTS request started by HybridVocalizer.processQueue, and
 * either finishes that request or hands it to local synthesis. On success it routes the cloud
 * BufferingPipe through a Speex decoder or a resampler into the active request's output pipe. It
 * then reports onSuccess(true), clears activeTts and starts the next queued request. On error with
 * a local spec, the request stays active and the local vocalizer's audio, resampled to outputType,
 * feeds the same output pipe. Without a local spec it disconnects the output, reports a
 * HybridTtsError and advances the queue.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioType;
import com.ixnotec.dragon.toolkit.audio.pipes.BufferingPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.ResamplerPipe;
import com.ixnotec.dragon.toolkit.audio.pipes.SpeexDecoderPipe;
import com.ixnotec.dragon.toolkit.cloudservices.TransactionError;
import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.CloudVocalizer;
import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;

/**
 * Cloud listener for one request. On success it decodes or resamples the cloud audio; on error it
 * falls back to the local spec when one exists.
 */
final class CloudTtsListener implements CloudVocalizer.Listener {
    final HybridVocalizer vocalizer;
    final BufferingPipe pipe;
    final Data.Dictionary localSpec;
    final Vocalizer.TtsListener listener;

    CloudTtsListener(HybridVocalizer vocalizer, BufferingPipe pipe, Data.Dictionary localSpec, Vocalizer.TtsListener listener) {
        this.vocalizer = vocalizer;
        this.pipe = pipe;
        this.localSpec = localSpec;
        this.listener = listener;
    }

    public final void onSuccess() {
        // cancelTts nulls activeTts, so a callback that arrives after cancellation does nothing.
        if(this.vocalizer.activeTts != null) {
            HybridVocalizerListener hybridListener = this.vocalizer.activeTts.listener;
            // Chain: cloud buffer -> Speex decoder, or resampler for PCM -> caller's pipe.
            this.vocalizer.releasePipes();
            if(this.pipe.getAudioType().encoding == AudioType.Encoding.SPEEX) {
                this.vocalizer.decoderPipe = new SpeexDecoderPipe();
                this.vocalizer.decoderPipe.connectAudioSource(this.pipe);
                this.vocalizer.activeTts.pipe.connectAudioSource(this.vocalizer.decoderPipe);
            } else {
                this.vocalizer.resamplerPipe = new ResamplerPipe(this.vocalizer.outputType);
                this.vocalizer.resamplerPipe.connectAudioSource(this.pipe);
                this.vocalizer.activeTts.pipe.connectAudioSource(this.vocalizer.resamplerPipe);
            }
            // Cleared before the listener call and processQueue, so processQueue sees an idle
            // vocalizer and can start the next request.
            this.vocalizer.activeTts = null;
            if(hybridListener != null) {
                hybridListener.onSuccess(true);
            }

            this.vocalizer.processQueue();
        }

    }

    public final void onError(TransactionError transactionError) {
        if(this.vocalizer.activeTts != null) {
            HybridVocalizerListener hybridListener = this.vocalizer.activeTts.listener;
            // activeTts stays set here; LocalTtsListener finishes this request later.
            if(this.localSpec != null) {
                this.vocalizer.releasePipes();
                this.vocalizer.resamplerPipe = new ResamplerPipe(this.vocalizer.outputType);
                // this.listener is the LocalTtsListener created in processQueue; its
                // ttsGenerationFinished completes the request and advances the queue.
                this.vocalizer.resamplerPipe.connectAudioSource(this.vocalizer.localVocalizer.generateTts(this.localSpec, this.listener, (Object)null));
                this.vocalizer.activeTts.pipe.connectAudioSource(this.vocalizer.resamplerPipe);
            } else {
                this.vocalizer.activeTts.pipe.disconnectAudioSource();
                this.vocalizer.activeTts = null;
                if(hybridListener != null) {
                    hybridListener.onError(new HybridTtsError(transactionError, false));
                }

                this.vocalizer.processQueue();
            }
        }

    }
}
