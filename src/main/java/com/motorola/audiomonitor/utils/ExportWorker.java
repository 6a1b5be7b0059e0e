package com.motorola.audiomonitor.utils;

/**
 * Takes jobs from the head of pendingJobs one at a time and exits once the queue is empty.
 */
class ExportWorker extends Thread {
	final FlacExporter exporter;
	
	ExportWorker(FlacExporter exporter) {
		this.exporter = exporter;
	}
		
	/* Process flac export jobs that come in from FlacExporter */
	@Override
	public void run() {
		for ( ;; ) {
			ExportJob seg = null;
			synchronized (exporter.pendingJobs) {
				if (exporter.pendingJobs.size() <= 0) {
					// no work to do.
					exporter.worker = null;
					break;
				}
				else {
					seg = (ExportJob) exporter.pendingJobs.remove(0);
				}
			}
			if (seg != null) {
				exporter.writeFlac(seg);
				// Clears the caller's list even when writeFlac failed or returned early.
				seg.buffers.clear();
			}
		}
	}
	
}
