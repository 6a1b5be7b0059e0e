/*
 * Lets the EnrollmentThread's attachDetector be run as a Runnable, for example by a handler or
 * executor.
 */
package com.motorola.audiomonitor;

class MonitorRunnableK implements Runnable {
    final EnrollmentThread monitor;

    MonitorRunnableK(EnrollmentThread enrollmentThread) {
        this.monitor = enrollmentThread;
    }

    @Override
    public void run() {
        this.monitor.attachDetector();
    }
}
