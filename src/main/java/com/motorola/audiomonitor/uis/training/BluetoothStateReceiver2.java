/*
 * Reacts to Bluetooth events during training: a connected headset reports error 36 to the
 * activity, and losing the headset returns the user to stage 7, but only when that error is the
 * one showing.
 */
package com.motorola.audiomonitor.uis.training;

import android.content.Context;
import android.content.Intent;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothEventListener;

/**
 * A Bluetooth headset stops the training (error 36); its going away lets the user go on.
 */
class BluetoothStateReceiver2 implements BluetoothEventListener {
    final TrainingTriggerRecordingActivity activity;

    BluetoothStateReceiver2(TrainingTriggerRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBluetoothEvent(Context context, Intent intent) {
        // Any Bluetooth event while a headset is connected reports error 36 again, whatever the
        // current stage.
        if (AppConfig.btHeadsetConnected) {
            this.activity.lastError = 36;
            this.activity.handleError(36);
        } else if (this.activity.stage == 15 && this.activity.lastError == 36) {
            this.activity.lastError = 0;
            this.activity.setStage(7);
        }
    }
}
