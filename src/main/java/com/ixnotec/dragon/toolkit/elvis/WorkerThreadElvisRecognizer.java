package com.ixnotec.dragon.toolkit.elvis;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.WorkerThread;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

/**
 * Recognizer backed by the native Elvis engine.
 */
final class WorkerThreadElvisRecognizer extends AbstractElvisRecognizer {
    // Worker thread shared by all instances that were not given a handler, counted by its users.
    static private WorkerThread sharedThread;
    /**
     * Number of instances using sharedThread. The thread is stopped when this count drops to zero.
     */
    static private int sharedUserCount;

    private final boolean ownsThread;
    private boolean releaseCalled;

    /**
     * Constructs a recognizer that runs its engine calls on a shared internal worker thread.
     * @param fileManager file manager used by the native engine
     */
    public WorkerThreadElvisRecognizer(FileManager fileManager) {
        this(fileManager, null);
    }

    /**
     * Constructs a recognizer that runs its engine calls on the given handler.
     * @param fileManager file manager used by the native engine
     * @param handler handler for the engine calls; if null, a shared internal worker thread is used
     */
    public WorkerThreadElvisRecognizer(FileManager fileManager, Handler handler) {
        super(new NativeElvisImpl(fileManager), handler);
        // Checked only after super(), because the engine is built from fileManager inside the
        // super call.
        Preconditions.checkNotNull("fileManager", fileManager);

        // Only instances that went through createHandler() incremented the count, so only they
        // decrement it.
        ownsThread = (handler == null);
    }

    @Override
    protected final Handler createHandler() {
        synchronized (WorkerThreadElvisRecognizer.class) {
            if (sharedThread == null) {
                sharedThread = new WorkerThread("com.ixnotec.dragon.toolkit.elvis.ElvisRecognizerImpl");
                sharedThread.start();
            }

            sharedUserCount++;

            return sharedThread.getHandler();
        }
    }

    public final void release() {
        // Prevents a second release from decrementing the shared count twice.
        if (!releaseCalled) {
            releaseCalled = true;

            super.release();

            if (ownsThread) {
                synchronized (WorkerThreadElvisRecognizer.class) {
                    sharedUserCount--;

                    if (sharedUserCount == 0) {
                        sharedThread.stop();
                        sharedThread = null;
                    }
                }
            }
        }
    }
}
