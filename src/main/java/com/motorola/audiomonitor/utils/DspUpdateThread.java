/*
 * Performs the firmware update on its own looper thread. run connects an AudioDspControl that
 * reports back through this thread's Handler, asks it to stop recognition, then loops.
 * handleMessage checks the files on message 11, reloads firmware if any changed, and ends the loop
 * through stopDspControl. After the loop, or at once if connect or setRecognitionState fails, run
 * destroys the control, sets updateFinished and clears the updater instance.
 */
package com.motorola.audiomonitor.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.service.AudioDspControl;

class DspUpdateThread extends Thread implements Handler.Callback {
    private AudioDspControl dspControl;
    private Handler handler;
    final DspFirmwareUpdater updater;

    public DspUpdateThread(DspFirmwareUpdater dspFirmwareUpdater) {
        super("DSP fw Updater");
        this.updater = dspFirmwareUpdater;
    }

    @Override
    public void run() {
        if (EulaManager.enabled) {
            Log.d(DspFirmwareUpdater.TAG, "Update thread started");
        }
        // Handler(callback) binds to the current thread's Looper, so prepare must run first.
        Looper.prepare();
        this.handler = new Handler(this);
        this.dspControl = new AudioDspControl();
        this.dspControl.init(this.updater.context, this.handler);
        if (this.dspControl.connect() == 0) {
            if (this.dspControl.setRecognitionState(0, 0) == 0) {
                // Blocks here until stopDspControl quits this looper.
                Looper.loop();
            } else {
                if (EulaManager.enabled) {
                    Log.d(DspFirmwareUpdater.TAG, "Could not stop recognition");
                }
                this.dspControl.disconnect();
            }
        }
        this.dspControl.destroy();
        DspFirmwareUpdater.updateFinished.set(true);
        DspFirmwareUpdater.clearInstance();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (EulaManager.enabled) {
                    Log.d(DspFirmwareUpdater.TAG, "Firmware loaded, res=" + msg.arg1);
                }
                stopDspControl();
                break;
            case 11:
                if (EulaManager.enabled) {
                    Log.d(DspFirmwareUpdater.TAG, "Recognition control, res=" + msg.arg1);
                }
                // When no file changed there is nothing to reload, so the thread shuts down.
                if (!this.updater.updateFirmwareFiles()) {
                    stopDspControl();
                    break;
                } else {
                    if (EulaManager.enabled) {
                        Log.d(DspFirmwareUpdater.TAG, "Detected fw file changes, reloading fw");
                    }
                    // On a zero result the looper keeps running and waits for another message,
                    // such as code 0, to stop it.
                    if (this.dspControl.loadFirmware() != 0) {
                        if (EulaManager.enabled) {
                            Log.d(DspFirmwareUpdater.TAG, "Couldn't load fw");
                        }
                        stopDspControl();
                        break;
                    }
                }
                break;
            case 16:
                Log.e(DspFirmwareUpdater.TAG, "Unexpected disconnect, failure is an option");
                stopDspControl();
                break;
            // Unknown codes are only logged, and the looper keeps running.
            default:
                if (EulaManager.enabled) {
                    Log.d(DspFirmwareUpdater.TAG, "Unknown message " + msg.what);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Quits the looper only when called on the update thread itself; a call from any other thread
     * only disconnects.
     */
    private final void stopDspControl() {
        this.dspControl.disconnect();
        if (this.updater.updateThread != null && this.updater.updateThread.isAlive()) {
            Looper looper = Looper.myLooper();
            if (looper != null && looper.getThread() == this.updater.updateThread) {
                looper.quit();
            }
        }
    }
}
