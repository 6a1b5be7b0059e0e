/*
 * Callback interface through which the DSP controller hands its listeners named events, reported
 * delays, audio buffers and a completion signal.
 */
package com.motorola.audiomonitor.service;

/**
 * Listener for back-end events.
 */
public interface AudioEventListener {

    public void onNamedEvent(String category, String name);

    public void onDelayReported(int delay);

    public void onAudioBuffer(int type, int value, short[] buffer);

    public void onCompleted();

}
