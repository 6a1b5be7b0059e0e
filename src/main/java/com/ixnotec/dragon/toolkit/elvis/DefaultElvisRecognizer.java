package com.ixnotec.dragon.toolkit.elvis;

import android.os.Handler;

/**
 * Recognizer backed by the stub engine, running its engine calls on the creating thread.
 */
final class DefaultElvisRecognizer extends AbstractElvisRecognizer {
    public DefaultElvisRecognizer() {
        // handler is in the same thread
        super(new StubElvisRecognizer(), null);
    }

    /**
     * Bound to the constructing thread's Looper, so engine calls run on that thread.
     */
    protected final Handler createHandler() {
        return new Handler();
    }
}
