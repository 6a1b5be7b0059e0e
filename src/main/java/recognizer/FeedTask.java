/*
 * Runnable that pushes a whole list of recorded audio through a recognizer in one pass: it starts
 * recognition, feeds each ProtectedByteBuffer in list order, then ends feeding and finishes
 * recognition.
 */
package recognizer;

import android.util.Log;

import com.motorola.audiomonitor.ProtectedByteBuffer;

import java.util.Iterator;
import java.util.List;

class FeedTask implements Runnable {
    final AudioRecognizer recognizer;
    final List buffers;

    FeedTask(AudioRecognizer recognizer, List buffers) {
        this.recognizer = recognizer;
        this.buffers = buffers;
    }

    @Override
    public void run() {
        this.recognizer.startRecognition();
        Iterator itor = this.buffers.iterator();
        while (itor.hasNext()) {
            // Each element must be a ProtectedByteBuffer; any other type throws ClassCastException
            // after recognition has already started.
            ProtectedByteBuffer buffer = (ProtectedByteBuffer) itor.next();
            if (Config.debug) {
                Log.d(AudioRecognizer.TAG, " feeding audio");
            }
            this.recognizer.feedBuffer(buffer);
        }
        // Feeding is closed only after the last buffer, and before the result is finalized.
        this.recognizer.stopFeeding();
        this.recognizer.finishRecognition();
    }
}
