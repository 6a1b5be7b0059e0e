/*
 * One pending or active TTS request: its spec, the caller's output pipe returned by generateTts,
 * and a listener that may be null.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioPipe;

final class QueuedTts {
    final HybridTtsSpec spec;
    final AudioPipe pipe;
    final HybridVocalizerListener listener;

    public QueuedTts(HybridTtsSpec spec, AudioPipe pipe, HybridVocalizerListener listener) {
        this.spec = spec;
        this.pipe = pipe;
        this.listener = listener;
    }
}
