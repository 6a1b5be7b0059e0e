/*
 * Collects every audio buffer passed to onAudio into a list that has its own lock, so another
 * thread can take a copy of the list or empty it. Buffers stay in the list until clearBuffers or
 * cleanup is called.
 */
package com.motorola.audiomonitor;

import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.LinkedList;
import java.util.List;

public class KeyPhraseBufferListener implements AudioListener {
    private static final String TAG = "AMonitor." + KeyPhraseBufferListener.class.getSimpleName();
    /**
     * Keeps buffers in arrival order. Every access synchronizes on this list.
     */
    private final List buffers = new LinkedList();

    KeyPhraseBufferListener() {
        if (EulaManager.enabled) {
            Log.d(TAG, "Key phrase buffer listener started");
        }
    }

    @Override
    public boolean onAudio(ProtectedByteBuffer audio) {
        synchronized (buffers) {
            buffers.add(audio);
        }
        return true;
    }

    public void clearBuffers() {
        synchronized (buffers) {
            buffers.clear();
        }
    }

    public List getBuffers() {
        synchronized (buffers) {
            // Returns a new list, so callers can iterate without holding the lock while onAudio
            // keeps adding buffers. The buffer objects inside are the same references, not copies.
            return new LinkedList(buffers);
        }
    }

    public void cleanup() {
        if (buffers != null) {
            clearBuffers();
            if (EulaManager.enabled) {
                Log.d(TAG, "cleaned up");
            }
        }
    }
}
