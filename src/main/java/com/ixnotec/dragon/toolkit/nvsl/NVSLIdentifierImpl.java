/*
 * Concrete identifier that, when no handler is given, shares one static worker thread among all
 * such instances. It counts the instances using that thread and stops it when the last of them is
 * released.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import android.os.Handler;

import com.ixnotec.dragon.toolkit.file.FileManager;
import com.ixnotec.dragon.toolkit.util.WorkerThread;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

final class NVSLIdentifierImpl extends NVSLIdentifierBase {
  private final boolean ownsThread;
  /**
   * Created by the first createHandler call, which runs inside the base constructor; refCount
   * counts the instances using it.
   */
  private static WorkerThread workerThread = null;
  private static int refCount = 0;
  private boolean released = false;

  public NVSLIdentifierImpl(FileManager fileManager) {
    this(fileManager, null);
  }

  public NVSLIdentifierImpl(FileManager fileManager, Handler handler) {
    super(fileManager, handler);
    Preconditions.checkNotNull("fileManager", fileManager);
    // True only when createHandler ran, so only those instances take part in the count.
    this.ownsThread = handler == null;
  }

  // Shared worker thread, reference counted across instances
  @Override
  protected final Handler createHandler() {
    if (workerThread == null) {
      workerThread = new WorkerThread("com.ixnotec.dragon.toolkit.nvsl.NVSLIdentifierImpl");
      workerThread.start();
    }

    ++refCount;
    return workerThread.getHandler();
  }

  @Override
  public final void release() {
    // This flag makes a second release() a no-op, so the base state check is not reached again and
    // the count is not decremented twice.
    if (!this.released) {
      this.released = true;
      super.release();
      if (this.ownsThread) {
        --refCount;
        // For example, with two owners the count goes from 2 to 1, and the thread stops when the
        // second one releases.
        if (refCount == 0) {
          workerThread.stop();
          workerThread = null;
        }
      }
    }
  }
}
