/*
 * Callbacks for one hybrid TTS request; fromCloud is true for cloud audio and false for local
 * audio.
 */
package com.ixnotec.dragon.toolkit.hybrid;

public interface HybridVocalizerListener {
    void onSuccess(boolean fromCloud);

    void onError(HybridTtsError error);
}
