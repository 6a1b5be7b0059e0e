/*
 * Polling task that asks the monitor's service for one noise estimate and then reposts itself
 * after the monitor's interval.
 */
package com.motorola.audiomonitor.utils;

class ScheduledCallback implements Runnable {

    final NoiseEstimateMonitor monitor;

    ScheduledCallback(NoiseEstimateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (monitor.service != null) {
                monitor.service.requestNoiseEstimate(1);
            }
            // Reschedule the next poll
            if (monitor.handler != null && monitor.intervalMs > 0L) {
                // Removing pending copies first keeps only one poll queued; an interval of 0 or
                // less stops the cycle.
                monitor.handler.removeCallbacks(monitor.pollRunnable);
                monitor.handler.postDelayed(monitor.pollRunnable, monitor.intervalMs);
            }
        }
    }
}
