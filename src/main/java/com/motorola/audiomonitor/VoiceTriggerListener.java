/*
 * Callbacks a trigger source uses to report an error code, or a result or score together with the
 * recording's lifecycle object.
 */
package com.motorola.audiomonitor;

public interface VoiceTriggerListener {
    void onTriggerError(int error);

    void onTriggerResult(RecordingLifecycle lifecycle);

    void onTriggerScore(float score, RecordingLifecycle lifecycle);
}
