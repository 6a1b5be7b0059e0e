/*
 * Watches Bluetooth headset audio-state broadcasts during a SCO request and turns connect and
 * disconnect edges into tasks on the controller's work handler: ScoStartTask runs the keyguard
 * action, ScoDisconnectTask stops the audio session.
 */
package com.motorola.audiomonitor.actions.utils;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class ScoStateReceiver extends BroadcastReceiver {

    /*package*/ final KeyguardActionController controller;

    /*package*/ ScoStateReceiver(KeyguardActionController owner) {
        controller = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (null == action) {
            return;
        }

        if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            // -1 stands for a missing extra and matches no headset state.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);

            if (EulaManager.enabled) {
                Log.d(KeyguardActionController.logTag, "SCO Audio State change: "
                        + state + " prev: " + prevState);
            }

            // Any audio-state broadcast cancels the pending delayed run, even one that matches
            // neither edge below.
            controller.delayedRunner.cancel();

            // Only a transition into or out of STATE_AUDIO_CONNECTED triggers work; for example
            // disconnected to connecting does nothing further.
            if (prevState != BluetoothHeadset.STATE_AUDIO_CONNECTED &&
                    state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {

                controller.workHandler.post(new ScoStartTask(this));
            } else if (prevState == BluetoothHeadset.STATE_AUDIO_CONNECTED &&
                    state != BluetoothHeadset.STATE_AUDIO_CONNECTED) {

                controller.workHandler.post(new ScoDisconnectTask(this));
            }
        }
    }
}
