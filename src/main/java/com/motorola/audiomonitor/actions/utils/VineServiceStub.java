/*
 * Wraps a DataUpdater as a Runnable, so its update() can run on any thread or executor.
 */
package com.motorola.audiomonitor.actions.utils;

public class VineServiceStub implements Runnable {
    final DataUpdater task;

    public VineServiceStub(DataUpdater vinetask) {
        task = vinetask;
    }

    @Override
    public void run() {
        task.update();
    }
}
