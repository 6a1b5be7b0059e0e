/*
 * Decides, while holding recogLock, whether a new contact list goes into the recognizer's word
 * list now, later or not at all, and does nothing while monitor.recognizer is non-null. In state
 * NONE the list is applied at once if there was no earlier activity, the last activity is over
 * 900000 ms old, or live-test mode is on. Otherwise the list is stored in wordList and at most one
 * DelayedUpdateTask is posted for the rest of the window. In GOT_VIP_UPDATE the list is set
 * directly and the state advances to LAST_UPDATE_MADE.
 */
package audio.recognition;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.UpdateState;
import com.motorola.audiomonitor.livetest.LiveTestState;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;

/**
 * Asynchronous recognizer task to update the word list.
 */
class UpdateTask implements Runnable {
    final VoiceCommandParser monitor;
    final List contacts;

    /**
     * @param monitor outer object
     * @param contacts to use in updating the word list
     */
    UpdateTask(final VoiceCommandParser monitor, final List contacts) {
        this.monitor = monitor;
        this.contacts = contacts;
    }

    /**
     * Updates the recognizer word list after gathering the contacts to use, if possible.
     */
    @Override
    public void run() {
        synchronized (monitor.recogLock) {
            if (EulaManager.enabled) {Log.d(VoiceCommandParser.LOG_TAG, "onUpdate():mRecogLock:Acquired");}
            if (monitor.recognizer != null) { // is mRecognizer busy?
                if (EulaManager.enabled) {Log.d(VoiceCommandParser.LOG_TAG, "Another update already happening. Ignore.");}
            } else {
                if (AppConfig.vipUpdateState.equals(UpdateState.NONE)) {
                    if (EulaManager.enabled) {
                        Log.d(VoiceCommandParser.LOG_TAG, "evaluating if time for update...");
                    }
                    long now = SystemClock.elapsedRealtime();
                    if ((monitor.lastActivityTime == 0) || (now - monitor.lastActivityTime > 900000L) ||
                            (LiveTestState.liveTestMode)) {
                        monitor.lastActivityTime = now;
                        if (EulaManager.enabled) {Log.d(VoiceCommandParser.LOG_TAG, "executing update immediately");}
                        monitor.updateVipList(contacts);
                    } else {
                        // A set listening flag means a delayed update is already posted; replacing
                        // wordList is enough, since DelayedUpdateTask reads it when it runs and
                        // then clears the flag.
                        if (monitor.listening.get()) {
                            if (EulaManager.enabled) {Log.d(VoiceCommandParser.LOG_TAG, "update pending contact list");}
                            monitor.wordList=contacts;
                        } else {
                            monitor.listening.set(true);
                            monitor.wordList=contacts;
                            if (EulaManager.enabled) {
                                Log.d(VoiceCommandParser.LOG_TAG, "posting delayed update");}
                            // The delay is the rest of the 900000 ms window: last activity at
                            // 100000 and now at 400000 gives 900000 - 300000 = 600000 ms.
                            monitor.handler.postDelayed(new DelayedUpdateTask(this), 900000L - (now - monitor.lastActivityTime));
                        }
                    }
                } else {
                    if (AppConfig.vipUpdateState.equals(UpdateState.GOT_VIP_UPDATE)) {
                        monitor.setVipList(contacts);
                        AppConfig.vipUpdateState = UpdateState.LAST_UPDATE_MADE;
                        Log.i(VoiceCommandParser.LOG_TAG, "executed vip update");
                    }
                    // Returning here skips the release log below; states other than NONE and
                    // GOT_VIP_UPDATE make no change.
                    return;
                }
            }
        }
        if (EulaManager.enabled) {Log.d(VoiceCommandParser.LOG_TAG, "onUpdate():mRecogLock:Released");}
    }
}
