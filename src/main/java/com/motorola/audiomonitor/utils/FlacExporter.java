package com.motorola.audiomonitor.utils;

import android.util.Log;

import com.motorola.audiomonitor.FlacEncoder;
import com.motorola.audiomonitor.ProtectedByteBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Queues export jobs and writes each one as a .flac file in the output directory. A single worker
 * thread is started when needed and drains the queue.
 */
public class FlacExporter {
	static final String logTag =
			"AMonitor." + FlacExporter.class.getSimpleName();

	/**
	 * Shared by every ExportJob built from this exporter. The first ExportJob constructor resets
	 * it to the current time and formats it with dateFormat.
	 */
	final Date timestamp = new Date();
	final SimpleDateFormat dateFormat =
			new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSSZ", Locale.getDefault());
	/**
	 * Guarded by synchronizing on this list. The worker field is also read and written only under
	 * this lock.
	 */
	final List pendingJobs = new ArrayList();
	/**
	 * Null while no worker thread is draining pendingJobs. The worker clears it itself when it
	 * finds the queue empty.
	 */
	ExportWorker worker = null;
	private final File outputDir;

	public FlacExporter(String outputDirectory) {
		this.outputDir = new File(outputDirectory);
	}

	/**
	* Queue an export job
	* 
	* @param buffers             - list of buffers to export as flac encoded
	* @param contextMatch        - describes reason why this flac is being exported (used for filename prefix)
	* @param trailingName        - trailing file info (for filename)
	* @param actualRecordedRange - recorded range used in the upload filename
	* @return string representing the included file name (no path), or null if there are no buffers
	*/
	public String queueExport(List buffers, String contextMatch, String trailingName, int[] actualRecordedRange) {
		String fileName = null;
		// An empty list creates no job and returns null.
		if (buffers.isEmpty()) {
			fileName = null;
		}
		else {
			ExportJob job;
			// In debug builds, "normal" and "normal_trimmed" matches use the upload name built
			// from actualRecordedRange. All other matches use a timestamped name. contextMatch
			// must not be null.
			if ((contextMatch.equals("normal") || contextMatch.equals("normal_trimmed")) &&
					EulaManager.enabled) {
				job = new ExportJob(this, buffers, actualRecordedRange);
			}
			else {
				job = new ExportJob(this, buffers, contextMatch + "_" +
						trailingName);
			}
			enqueue(job);		
			fileName = job.fileName;
		}
		return fileName;
	}
	
	public void enqueue(ExportJob job) {
		synchronized (pendingJobs) {
			pendingJobs.add(job);
			// Checked under the same lock the worker uses to clear it. A job added just as the
			// worker exits therefore gets a new worker instead of being stranded.
			if (worker == null) {
				worker = new ExportWorker(this);
				worker.start();
			}
		}
	}
	
	/*
	* Encode and export triggered buffers to the output directory under
	* an appropriate filename with the .flac extension. See ExportJob for specific naming conventions.
	*/
	final void writeFlac(ExportJob job) {
		if (!this.outputDir.exists()) 
			outputDir.mkdir();
		// If the directory still cannot be created, nothing is written. The worker still clears
		// the job's buffers.
		if (!this.outputDir.exists())
			return;
		
		FileOutputStream flacFileStream = null;
		OutputStream buffer = null;
		RandomAccessFile buffAssoc = null;

		// The encoder is set up from the first buffer only, so job.buffers must not be empty.
		int sampleRate = ((ProtectedByteBuffer) job.buffers.get(0)).getSampleRate();
		FlacEncoder encoder = new FlacEncoder(sampleRate, 1);
		try {
			String toOpen = outputDir + File.separator + job.fileName;
			flacFileStream = new FileOutputStream(toOpen);
			// Space reserved for the header, which is written once encoding is done
			int metaDataBlockSize = 42;
			buffer = flacFileStream;
			
			// Placeholder bytes at the start of the file. The real header replaces them once
			// encoding is done, so the header must fit in these 42 bytes or it overwrites encoded
			// audio.
			byte[] emptyHeaderBytes = new byte[metaDataBlockSize];
			buffer.write(emptyHeaderBytes);
			
			for (ProtectedByteBuffer sb : (List<ProtectedByteBuffer>) job.buffers) {
				encoder.enqueue(sb);
				encoder.markEndOfInput();
			}
			encoder.encodeStream(buffer);
			
			buffer.flush();
			buffer.close();
			
			// Mode "rw" keeps the existing content and writes from offset 0, over the placeholder.
			buffAssoc = new RandomAccessFile(toOpen, "rw");
			
			byte[] metaData = encoder.buildFlacHeader();			
			buffAssoc.write(metaData);
			buffAssoc.close();
		}
		catch (FileNotFoundException e) {	
			Log.e(logTag, "Error writing flac. " + e.toString());
		}
		catch(IOException e) {
			Log.e(logTag, "Error writing flac. " + e.toString());
		}
		finally {
			// Cleanup errors are ignored. Closing an already closed FileOutputStream has no
			// effect.
			try {
				if (buffer != null) buffer.close();
			} catch (Exception ex) {}
			try {
				if (buffAssoc != null) buffAssoc.close();
			} catch (Exception ex) {}
		}
		
		if(EulaManager.enabled) {
			Log.d(logTag, "Exported " + job.fileName);
		}
	}
	
}
