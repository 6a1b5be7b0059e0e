package com.motorola.audiomonitor.service;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener to wait for service response for a request.
 */
public class CompletionWaiter implements AudioEventListener {

    /**
     * Set only by a matching category and name pair, and never reset, so one waiter serves one
     * match.
     */
    private final AtomicBoolean matched = new AtomicBoolean(false);
    private final String expectedFirst;
    private final String expectedSecond;

    public CompletionWaiter(String first, String second) {
        this.expectedFirst = first;
        this.expectedSecond = second;
    }

    /**
     * first and second must be non-null, as they are dereferenced on every event.
     */
    public void onNamedEvent(String category, String name) {
        if (expectedFirst.equals(category) &&
                expectedSecond.equals(name)) {
            matched.set(true);
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void onAudioBuffer(int type, int bufferNum, short[] buffer) {
        // Not interested in audio
    }

    public void onCompleted() {
        // We don't wait for completion
    }

    public boolean await() throws InterruptedException {
        // Return immediately if matched
        if (matched.get()) return true;

        // Not matched yet. Wait as long as needed.
        wait();
        return true;
    }

    /**
     * Returns false if the timeout passes before a match; a later match is still recorded.
     */
    public boolean awaitTimeout(long timeoutMs) throws InterruptedException {
        // Return immediately if matched
        if (matched.get()) return true;

        // Not matched yet. Wait until timeout
        wait(timeoutMs);

        return matched.get();
    }

    @Override
    public void onDelayReported(int delay) {
        // nothing
        
    }
}
