/*
 * Holds one queued FLAC export: the buffers to encode and the output file name, fixed when the job
 * is built. One constructor names the file from the exporter's shared date formatter plus an
 * optional suffix. The other builds an upload name from the recorded range, live-test fields,
 * locale, app version and current time.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.livetest.LiveTestState;
import com.motorola.audiomonitor.livetest.LiveTestUtil;

import java.util.List;
import java.util.Locale;

class ExportJob {
	final FlacExporter exporter;
	public final List buffers;
	public final String fileName;
		
	public ExportJob(FlacExporter exporter, List buffers,
			String trailingName) {
		this.exporter = exporter;
		
		// Reuses the exporter's single Date and formatter, so the stamp marks when the job was
		// built, not when the worker writes it.
		exporter.timestamp.setTime(System.currentTimeMillis());
		String timeStamp = this.exporter.dateFormat.format(this.exporter.timestamp);
		this.buffers = buffers;
		
		/* Filename is composed of the timestamp and the optional trailing name */
		StringBuilder exportFileName = new StringBuilder();
		exportFileName.append(timeStamp);
		// A null trailingName gives just the timestamp and .flac; a trailingName of "x" gives
		// timestamp_x.flac.
		if (trailingName != null) {
			exportFileName.append("_");
			exportFileName.append(trailingName);
		}
		fileName = exportFileName.append(".flac").toString();
	}
	
	public ExportJob(FlacExporter exporter, List buffers, int[] actualRecordedRange) {

		this.exporter = exporter;
		this.buffers = buffers;
		String lt = "notLt";

	    if(LiveTestState.liveTestMode) {
	    	lt = "lt";
	    }
		// Runs before LiveTestState.initials is read into the name below.
		LiveTestUtil.sanitizeInitials();
		// actualRecordedRange needs at least two elements, since indices 0 and 1 lead the name.
		String tempFilename = Integer.toString(actualRecordedRange[0])
				+ "_" + Integer.toString(actualRecordedRange[1]) 
				+ "_" + LiveTestState.command + "_" + LiveTestState.initials 
				+ "_" + LiveTestState.environment + "_" + LiveTestState.gender 
				+ "_" + LiveTestState.nativeMode + "_1" 
				+ "_" + LiveTestUtil.stripNonAlphanumeric(Locale.getDefault().toString()) 
				+ "_" + LiveTestUtil.stripNonAlphanumeric(AppConfig.versionName) 
				+ "_" + Long.toString(System.currentTimeMillis()) + "_" + lt;
		fileName = tempFilename + ".flac";
		
		if (EulaManager.enabled) {
			Log.d(FlacExporter.logTag, "upload filename: " + fileName);
		}
	}

}
