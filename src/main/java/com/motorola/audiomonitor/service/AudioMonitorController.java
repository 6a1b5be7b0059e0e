package com.motorola.audiomonitor.service;

import android.content.Context;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.RecordingLifecycle;
import com.motorola.audiomonitor.VoiceTriggerListener;
import com.motorola.audiomonitor.uis.BtTriggerNagActivity;

/**
 * Forwards DSP events to the voice trigger listener and starts or stops recognition.
 */
public class AudioMonitorController implements RecordingLifecycle, AudioEventListener {

    private static final String TAG = "AMonitor." + AudioMonitorController.class.getSimpleName();

    private final DspController registry;
    private final VoiceTriggerListener listener;
    private final Context context;

    public AudioMonitorController(Context context, DspController registry, VoiceTriggerListener listener) {
        this.context = context;
        this.listener = listener;
        this.registry = registry;
        // Registers itself on construction; onStopped is the only place it is removed.
        registry.addListener(this);
    }

    @Override
    public void onAudioBuffer(int offset, int length, short[] data) {
    }

    @Override
    public void onDelayReported(int delay) {
        if (listener != null) {
            listener.onTriggerError(delay);
        }
    }

    @Override
    public void disarm() {
        registry.stopRecognition();
    }

    @Override
    public void reset() {
        // A reset stops recognition, then restarts it through arm() with the current
        // custom-phrase setting.
        disarm();
        arm();
    }

    @Override
    public void onCompleted() {
        // The notification is shown only when a headset is connected and headset AoV is off.
        if (AppConfig.btHeadsetConnected && !AppConfig.headsetAovEnabled) {
            BtTriggerNagActivity.showNotification(context);
        }
        if (listener != null) {
            listener.onTriggerScore(0.0F, this);
        }
    }

    @Override
    public void arm() {
        // startRecognition receives the inverse of retailModeEnabled.
        if (AppConfig.retailModeEnabled) {
            registry.startRecognition(false);
        } else {
            registry.startRecognition(true);
        }
    }

    @Override
    public void onNamedEvent(String name, String message) {

    }

    @Override
    public void onStopped() {
        registry.removeListener(this);
    }

}
