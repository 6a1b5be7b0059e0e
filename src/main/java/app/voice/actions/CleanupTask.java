package app.voice.actions;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * worker for releasing all acquired resources by a given recognition thread instance.
 */
class CleanupTask implements Runnable {
    final RecognitionThread owner;

    /**
     * bind a recognition thread instance to the cleanup task.
     *
     * @param parent is the recognition thread
     */
    CleanupTask(RecognitionThread parent) {
        owner = parent;

    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(RecognitionThread.logTag, "cleanUp");
        }
        // Releases recognizers first, then shuts down the action thread.
        if (owner.recognizer != null) {
            owner.recognizer.release();
        }
        if (null != owner.contactFinder) {
            owner.contactFinder.release();
        }

        if (null != owner.localRecognizer) {
            owner.localRecognizer.release();
        }

        if (null != owner.resultHandler) {
            owner.resultHandler.shutdown();
        }
        // Notifying last makes shutdown return only after every release; the lock must be held to
        // call notifyAll.
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
