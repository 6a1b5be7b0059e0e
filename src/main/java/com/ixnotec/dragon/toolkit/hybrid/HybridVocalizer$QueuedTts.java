package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.AudioPipe;

/**
 * One queued request: its spec, the pipe returned to the caller, and an optional listener.
 */
final class HybridVocalizer$QueuedTts {
    final HybridTtsSpec spec;
    final AudioPipe pipe;
    final HybridVocalizer$Listener listener;

    public HybridVocalizer$QueuedTts(HybridTtsSpec spec, AudioPipe pipe, HybridVocalizer$Listener listener) {
        this.spec = spec;
        this.pipe = pipe;
        this.listener = listener;
    }
}
