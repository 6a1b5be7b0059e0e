/*
 * Adds callbacks for a finished hybrid result and for an error to the speech-detection events.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;

public interface HybridRecognizerListener extends SpeechDetectionListener {
    void onResult(HybridRecognitionResult result);

    void onError(HybridRecognitionError error);
}
