package com.motorola.audiomonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An audio source: the buffers it records go to its audio listeners, and while recording is
 * active also to its second-channel listeners. Control listeners are told when the recording
 * stops without being paused. Subclasses start and stop the audio in resume and pause.
 */
public abstract class VoconRecogModule implements RecogEvents {

    /** Names the source in logs and its recording thread. */
    protected final String name;
    private final List<AudioListener> audioListeners = new CopyOnWriteArrayList<AudioListener>();
    private final List<AudioListener> secondChannelListeners =
            new CopyOnWriteArrayList<AudioListener>();
    private final List<ControlListener> controlListeners =
            new CopyOnWriteArrayList<ControlListener>();
    private volatile boolean recordingActive = false;

    public VoconRecogModule(String name) {
        this.name = name;
    }

    public void addAudioListener(AudioListener listener) {
        if (listener != null && !audioListeners.contains(listener)) {
            audioListeners.add(listener);
        }
    }

    public void removeAudioListener(AudioListener listener) {
        audioListeners.remove(listener);
    }

    public void clearAudioListeners() {
        audioListeners.clear();
    }

    public void addControlListener(ControlListener listener) {
        if (listener != null && !controlListeners.contains(listener)) {
            controlListeners.add(listener);
        }
    }

    public void removeControlListener(ControlListener listener) {
        controlListeners.remove(listener);
    }

    public void clearControlListeners() {
        controlListeners.clear();
    }

    public void addSecondChannelListener(AudioListener listener) {
        if (listener != null && !secondChannelListeners.contains(listener)) {
            secondChannelListeners.add(listener);
        }
    }

    public void clearSecondChannelListeners() {
        secondChannelListeners.clear();
    }

    /**
     * With no one left to take its audio, the source also stops recording.
     */
    public void clearAllListeners() {
        audioListeners.clear();
        secondChannelListeners.clear();
        controlListeners.clear();
        pause();
    }

    /**
     * While active, the second-channel listeners get the recorded audio too.
     */
    public void setRecordingActive(boolean active) {
        recordingActive = active;
    }

    /**
     * Starts the audio from the given input source at the given rate. A source with a single
     * input just resumes.
     */
    public void resumeAt(int audioSource, int sampleRate) {
        resume();
    }

    /**
     * Stops the audio, so that the next resume starts afresh.
     */
    public void reset() {
        pause();
    }

    protected void dispatchAudio(ProtectedByteBuffer buffer) {
        for (AudioListener listener : audioListeners) {
            listener.onAudio(buffer);
        }
        if (recordingActive) {
            for (AudioListener listener : secondChannelListeners) {
                listener.onAudio(buffer);
            }
        }
    }

    protected void dispatchRecordingStopped() {
        for (ControlListener listener : controlListeners) {
            listener.onControl();
        }
    }
}
