package com.ixnotec.dragon.toolkit.util.internal;

import android.os.Handler;
import android.os.Looper;

import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work one item at a time, in the order given, on a background thread that exists only
 * while there is work. After {@link #stop()} the work already given still runs and new work is
 * dropped.
 */
public final class SerialExecutor {

    /**
     * Work in two steps: {@link #doInBackground()} on the executor's thread, then
     * {@link #onPostExecute(Object)} with its result on the thread that handed the task over (when
     * that thread has a looper; otherwise right after, on the executor's thread).
     */
    public abstract static class Task {
        Handler resultHandler;

        public abstract Object doInBackground();

        public abstract void onPostExecute(Object result);
    }

    private static final class TaskRunner implements Runnable {
        final Task task;

        TaskRunner(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            final Object result = task.doInBackground();
            if (task.resultHandler == null) {
                task.onPostExecute(result);
            } else {
                task.resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        }
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SerialExecutor");
            t.setDaemon(true);
            return t;
        }
    };

    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);

    public void execute(Runnable work) {
        try {
            executor.execute(work);
        } catch (RejectedExecutionException e) {
            Logger.warn(this, "Executor stopped, work dropped");
        }
    }

    public void execute(Task task) {
        Looper looper = Looper.myLooper();
        task.resultHandler = looper == null ? null : new Handler(looper);
        execute(new TaskRunner(task));
    }

    public void enqueue(Runnable work) {
        execute(work);
    }

    public void stop() {
        executor.shutdown();
    }
}
