/*
 * Lets the EnrollmentThread's resumeRecognizer be run as a Runnable, for example by a handler or
 * executor.
 */
package com.motorola.audiomonitor;

class MonitorRunnableL implements Runnable {
    final EnrollmentThread monitor;

    MonitorRunnableL(EnrollmentThread enrollmentThread) {
        this.monitor = enrollmentThread;
    }

    @Override
    public void run() {
        this.monitor.resumeRecognizer();
    }
}
