package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.media.AudioManager;

import com.motorola.audiomonitor.AppConfig;

class ScoRequestTask implements Runnable {

    /*package*/ final KeyguardActionController controller;
    /*package*/ final boolean trusted;
    /*package*/ final ScoResultListener callback;

    /*package*/ ScoRequestTask(
            KeyguardActionController owner,
            boolean trusted,
            ScoResultListener asyncListener) {

        controller = owner;
        this.trusted = trusted;
        callback = asyncListener;
    }

    @Override
    public void run() {
        // The request is stored before any SCO work starts, so tasks posted later by the receiver
        // see this callback.
        controller.trusted = trusted;
        controller.callback = callback;

        // After a Bluetooth trigger the receiver is registered and the delayed run scheduled before
        // startBluetoothSco. This way an early state broadcast is caught and a connection that
        // never comes still ends in the delayed run.
        if (AppConfig.bluetoothTriggered) {
            // Bluetooth trigger
            controller.registerBluetoothReceiver();
            controller.delayedRunner.schedule(6000L);

            AudioManager audioManager =
                    (AudioManager) controller.appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.startBluetoothSco();
        } else {
            controller.performKeyguardAction(16000);
        }
    }
}
