package com.ixnotec.dragon.toolkit.vocalizer;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.WorkerThread;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

/** Extension to AbstractVocalizer that operates in a separate worker thread. */
final class ThreadedVocalizer extends AbstractVocalizer {
    /**
     * Assigned from within the super constructor through getWorkerThreadHandler(). Adding an
     * initializer, even "= null", would overwrite it, because field initializers run after
     * super().
     */
    private WorkerThread workerThread;

    /**
     * Construct a Vocalizer
     *
     * @param voc The engine of choice
     * @param fileManager The FileManager instance
     */
    public ThreadedVocalizer(final Vocalizer.Engine voc,
            final FileManager fileManager) {
        this(voc, fileManager, null);
    }

    /**
     *
     * Construct a Vocalizer
     *
     * @param voc The engine of choice
     * @param fileManager  The FileManager instance
     * @param handler Worker handler, or null to use a new worker thread
     */
    public ThreadedVocalizer(final Vocalizer.Engine voc,
            final FileManager fileManager, final Handler handler) {
        // Any engine other than VOCALIZER_EXPRESSIVE gets the automotive implementation.
        super(voc == Vocalizer.Engine.VOCALIZER_EXPRESSIVE ?
                new NativeVocalizerExpressiveImpl(fileManager) :
                new NativeVocalizerAutomotiveImpl(fileManager),
                handler);
        // Runs after the native object is built, since super() must come first.
        Preconditions.checkNotNull("fileManager", fileManager);
    }

    @Override
    public final void release() {
        super.release();
        if (this.workerThread != null) {
            // Only a thread this class created is stopped. A handler passed in by the caller
            // leaves this null.
            this.workerThread.stop();
            this.workerThread = null;
        }
    }

    @Override
    protected final Handler getWorkerThreadHandler() {
        this.workerThread = new WorkerThread("com.ixnotec.dragon.toolkit.vocalizer.VocalizerImpl");
        this.workerThread.start();
        return this.workerThread.getHandler();
    }
}
