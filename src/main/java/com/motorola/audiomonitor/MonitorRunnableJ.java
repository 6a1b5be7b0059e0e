/*
 * Lets the EnrollmentThread's doStop be run as a Runnable, for example by a handler or executor.
 */
package com.motorola.audiomonitor;

class MonitorRunnableJ implements Runnable {
    final EnrollmentThread monitor;

    MonitorRunnableJ(EnrollmentThread enrollmentThread) {
        this.monitor = enrollmentThread;
    }

    @Override
    public void run() {
        this.monitor.doStop();
    }
}
