/*
 * Speech-detection callbacks for endpoint-only sessions, where Elvis has no constraints and only
 * marks where speech starts and ends. End of speech closes the Elvis side: it stops listening,
 * releases the shared audio pipes, notifies the caller and asks the cloud recognizer for its
 * result, whose arrival ElvisHybridCloudListener then handles.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;
import com.ixnotec.dragon.toolkit.cloudservices.recognizer.CloudRecognizer;
import com.ixnotec.dragon.toolkit.util.Logger;

final class ElvisHybridEndpointListener implements SpeechDetectionListener {
    final RecognitionSession session;
    final HybridRecognizerListener listener;
    final ElvisHybridRecognizer recognizer;

    ElvisHybridEndpointListener(ElvisHybridRecognizer recognizer, HybridRecognizerListener listener, RecognitionSession session) {
        this.recognizer = recognizer;
        this.listener = listener;
        this.session = session;
    }

    public final void onStartOfSpeech() {
        this.listener.onStartOfSpeech();
    }

    public final void onEndOfSpeech() {
        // elvisPending is already false after stopRecognition or an earlier end-of-speech in this
        // session, so a repeat is only logged.
        if(!this.session.elvisPending) {
            Logger.error(this.recognizer, "Got unexpected Elvis end-of-speech");
        } else {
            this.session.elvisPending = false;
            this.recognizer.elvisRecognizer.stopListening();
            this.recognizer.releasePipes();
            this.listener.onEndOfSpeech();
            // Read from the session, not the recognizer. It is null when the scenario had no cloud
            // spec or the cloud side has already finished.
            CloudRecognizer currentCloudRecognizerGlobal = this.session.cloudRecognizer;
            if(currentCloudRecognizerGlobal != null) {
                currentCloudRecognizerGlobal.processResult();
            }
        }

    }
}
