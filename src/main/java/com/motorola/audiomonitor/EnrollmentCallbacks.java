package com.motorola.audiomonitor;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothStateReceiver;

/**
 * Class for reporting enrollment status and errors.
 */
class EnrollmentCallbacks implements EnrollmentCallback {
    /**
     * Owning class object.
     */
    final EnrollmentThread owner;

    /**
     * Construct enrollment callback object.
     * @param owner Owner class object.
     */
    EnrollmentCallbacks(EnrollmentThread owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(int status, int errorCode) {
        if (owner.listener != null) {
            owner.listener.onStatusChanged(status, errorCode);
        }
    }

    @Override
    public void onProgress(int status) {
        if (owner.listener != null) {
            owner.listener.onProgress(status);
        }
    }

    @Override
    public int getState() {
        // Muting and monitors start only when the local checks pass; the client's own checks then
        // run, and their code is returned.
        int err = owner.checkEnrollmentConditions();
        if (err == 0) {
            owner.muteAudio(true);
            owner.tableMonitor.register();
            owner.headsetMonitor.register();
            BluetoothStateReceiver.addListener(owner.bluetoothReceiver);

            if (owner.listener != null) {
                err = owner.listener.getState();
            }
        }
        return err;
    }

    @Override
    public void onReset() {
        // Undoes every start step, even when getState returned an error before doing
        // them.
        owner.muteAudio(false);
        owner.tableMonitor.unregister();
        owner.headsetMonitor.unregister();
        BluetoothStateReceiver.removeListener(owner.bluetoothReceiver);

        if (owner.listener != null) {
            owner.listener.onReset();
        }
    }
}
