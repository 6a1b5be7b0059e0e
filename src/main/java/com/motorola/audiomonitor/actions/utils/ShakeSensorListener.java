/*
 * Forwards the first three values of each sensor event to its ShakeDetector; on a detected shake
 * it unregisters the sensor, then runs the detector's listener once.
 */
package com.motorola.audiomonitor.actions.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeSensorListener implements SensorEventListener {

	final ShakeDetector detector;

	ShakeSensorListener(ShakeDetector shakeDetector) {
		this.detector = shakeDetector;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignore
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (this.detector.detectShake(event.values[0], event.values[1],
				event.values[2])) {
			// detected shake, do the action and release the sensor
			// immediately.
			this.detector.stopListening();
			if (this.detector.listener != null) {
				this.detector.listener.execute();
				// The listener is cleared after running, so a later detection does nothing until
				// setListener() is called again.
				this.detector.listener = null;
			}
		}
	}
}
