/*
 * Completes the active hybrid TTS request when local synthesis ends. On success it reports
 * onSuccess(false); on failure it disconnects the caller's pipe and reports an error. Either way
 * it clears activeTts and starts the next queued request. The start and streaming callbacks are
 * left empty.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.vocalizer.Vocalizer;

final class LocalTtsListener implements Vocalizer.TtsListener {
    final HybridVocalizer vocalizer;

    LocalTtsListener(HybridVocalizer vocalizer) {
        this.vocalizer = vocalizer;
    }

    public final void ttsGenerationStarted(String text, Object context, Vocalizer source) {
        ;
    }

    public final void ttsGenerationFinished(String text, Object context, Vocalizer source, boolean success) {
        // A null activeTts, as after cancelTts, means the request is already finished, so the
        // callback is ignored.
        if(this.vocalizer.activeTts != null) {
            HybridVocalizerListener hybridListener = this.vocalizer.activeTts.listener;
            if(success) {
                if(hybridListener != null) {
                    hybridListener.onSuccess(false);
                }
            } else {
                this.vocalizer.activeTts.pipe.disconnectAudioSource();
                if(hybridListener != null) {
                    hybridListener.onError(new HybridTtsError(null, true));
                }
            }

            this.vocalizer.activeTts = null;
            this.vocalizer.processQueue();
        }

    }

    public final void ttsStreamingStarted(String text, Object context, Vocalizer source) {
        ;
    }

    public final void ttsStreamingFinished(String text, Object context, Vocalizer source) {
        ;
    }
}
