package com.ixnotec.dragon.toolkit.vocon;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.WorkerThread;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

/**
 * {@link VoconRecognizer} that uses a background worker thread. This class manages a shared background thread used
 * to handle Vocon operations.
 */
final class WorkerVoconRecognizer extends VoconRecognizerBase {

    /** Shared thread used by all instances of the recognizer in the process. */
    private static WorkerThread workerThread;

    /**
     * Counts how many instances of the recognizer are currently using the shared thread. The worker thread is shut
     * down when there are no more instances using it.
     */
    private static int workerRefCount;

    /** Indicates whether this instance has been released. */
    private boolean workerReleased;

    /** False if the handler was provided by the caller and we did not create the worker ourselves. */
    private final boolean ownsHandler;

    /**
     * Instantiates this recognizer with the given file manager, creating an appropriate handler internally.
     * 
     * @param fileManager the file manager to access the file system with
     */
    public WorkerVoconRecognizer(FileManager fileManager) {
        this(fileManager, null);
    }

    /**
     * Instantiates this recognizer with the given file manager and handler.
     * 
     * @param fileManager the file manager to access the file system with
     * @param handler the handler to delegate work to
     */
    public WorkerVoconRecognizer(FileManager fileManager, Handler handler) {
        super(new NativeVoconImpl(fileManager), handler);

        Preconditions.checkNotNull("fileManager", fileManager);
        this.ownsHandler = handler == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Handler createWorkHandler() {
        // Runs from the superclass constructor while ownsHandler is still unset. The thread is
        // created lazily by the first instance without its own handler.
        synchronized (WorkerVoconRecognizer.class) {
            if (workerThread == null) {
                workerThread = new WorkerThread("com.ixnotec.dragon.toolkit.vocon.VoconRecognizerImpl");
                workerThread.start();
            }
            // Counts only instances that obtained the shared thread here. Release decrements only
            // when ownsHandler, which keeps the count balanced.
            WorkerVoconRecognizer.workerRefCount++;
            return workerThread.getHandler();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void release() {
        // This guard keeps a repeated release from decrementing the shared count twice.
        if (!workerReleased) {
            workerReleased = true;
            super.release();

            // prevent stopping when the client provided its own handler
            if (ownsHandler) {
                // ref count hitting zero means we can shut down
                synchronized (WorkerVoconRecognizer.class) {
                    if (--WorkerVoconRecognizer.workerRefCount == 0) {
                        workerThread.stop();
                        workerThread = null;
                    }
                }
            }
        }
    }
}
