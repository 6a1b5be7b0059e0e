/*
 * Sets the ringer mode back to the value the activity stored in savedRingerMode.
 */
package com.motorola.audiomonitor.uis;

class RingerRestoreTask implements Runnable {
    final TTMIncomingCallActivity activity;

    RingerRestoreTask(TTMIncomingCallActivity tTMIncomingCallActivity) {
        this.activity = tTMIncomingCallActivity;
    }

    @Override
    public void run() {
        this.activity.audioManager.setRingerMode(this.activity.savedRingerMode);
    }
}
