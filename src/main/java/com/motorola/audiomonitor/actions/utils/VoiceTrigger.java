package com.motorola.audiomonitor.actions.utils;

import android.os.Handler;

import com.motorola.audiomonitor.ProtectedByteBuffer;

/**
 * Interface for voice based triggers
 */

public interface VoiceTrigger {
    /**
     * Set handler to post async messages back to.
     * @param handler
     */
    void setHandler(Handler handler);
    /**
     * Release resources
     */
    void release();
    /**
     * Hide request for trigger.
     */
    void hide();
    /**
     * Stop request from trigger.
     */
    void stop();
    /**
     * Check trigger is active.
     */
    boolean isActive();

    void show();

    void setValueSupplier(ValueSupplier currentValueSupplier);
    
    void setCallback(StateCallback callback);
    
    boolean verify(ProtectedByteBuffer streamData);
}
