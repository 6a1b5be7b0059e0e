/*
 * Runnable that acts only once the SpeakNowAdapter has no monitor callback attached. It then
 * clears the paused flag, fires each queued completion callback and empties the list, then starts
 * the shared static launch intent with no transition animation. If no activity can handle that
 * intent, every non-null registered ActionListener gets onError instead.
 */
package com.motorola.audiomonitor.uis;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

class ActivityLaunchTask implements Runnable {
    final SpeakNowAdapter controller;

    ActivityLaunchTask(SpeakNowAdapter speakNowAdapter) {
        this.controller = speakNowAdapter;
    }

    @Override
    public void run() {
        // While a callback is still attached the whole run is a no-op, so the listeners and the
        // launch wait for a later run.
        if (this.controller.callback == null) {
            this.controller.paused = false;
            for (CompletionCallback onComplete : this.controller.listeners) {
                onComplete.onComplete();
            }
            // Clearing after the loop means each queued callback fires once, and later runs start
            // with an empty list.
            this.controller.listeners.clear();
            if (SpeakNowAdapter.launchIntent != null) {
                try {
                    this.controller.context.startActivity(SpeakNowAdapter.launchIntent);
                    TransitionAnimator.applyTransition(this.controller.context, TransitionType.NO_ANIM);
                } catch (ActivityNotFoundException e) {
                    Log.e("AMonitor", e.toString());
                    for (ActionListener listener : SpeakNowAdapter.instances) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }
            }
        }
    }
}
