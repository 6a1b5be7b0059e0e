/*
 * Pairs a queued TtsSpec with the caller's userData, which SKCloudVocalizer hands back in that
 * request's listener callbacks.
 */
package com.ixnotec.dragon.toolkit.speechkit;

import com.ixnotec.dragon.toolkit.cloudservices.vocalizer.TtsSpec;

final class PendingSpeech {
    final Object userData;
    final TtsSpec spec;

    public PendingSpeech(TtsSpec spec, Object userData) {
        super();
        this.spec = spec;
        this.userData = userData;
    }
}
