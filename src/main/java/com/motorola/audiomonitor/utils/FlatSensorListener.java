/*
 * Runs the detector's callback when the device reports flat-up and the accelerometer has stayed
 * steady for several readings. Flat-sensor events set the flatUp flag and accelerometer events
 * update a stillness counter. Both paths then check whether the trigger conditions hold.
 */
package com.motorola.audiomonitor.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class FlatSensorListener implements SensorEventListener {

    private boolean flatUp;
    /**
     * Previous accelerometer reading, compared with each new one to measure movement; it starts at
     * zero, so the first reading counts as movement unless it is itself near zero.
     */
    private final float[] lastValues;
    final FlatUpDetector detector;
    private final Sensor accelSensor;
    private final Sensor flatSensor;
    /**
     * Counts consecutive accelerometer readings with little change; it resets to 0 on movement.
     */
    private int stillCount;

    public FlatSensorListener(FlatUpDetector detector, Sensor flat, Sensor accel) {
        this.detector = detector;
        this.lastValues = new float[]{0.0f, 0.0f, 0.0f};
        this.flatSensor = flat;
        this.accelSensor = accel;
    }

    private void checkTrigger() {
        // Needs more than 3 still readings, so the fourth consecutive steady reading is the
        // earliest trigger. The callback fires again on each later event while both conditions
        // hold.
        if (this.flatUp && this.stillCount > 3) {
            if (EulaManager.enabled) {
                Log.d(FlatUpDetector.TAG, "detected");
            }
            if (this.detector.callback != null) {
                this.detector.callback.run();
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {
        int i;
        if (event.sensor.equals(this.flatSensor)) {
            if (event.values.length > 0) {
                boolean flat;
                // Any non-zero first value means flat-up.
                if (event.values[0] != 0.0f) {
                    flat = true;
                } else {
                    flat = false;
                }
                this.flatUp = flat;
                checkTrigger();
            }
        } else if (event.sensor.equals(this.accelSensor)) {
            float dx = 0.0f;
            for (i = 0; i < event.values.length; i++) {
                // Sums squared per-axis differences. Example: a change of 0.05 on one axis gives
                // 0.0025, below 0.01, so the reading counts as still; a change of 0.2 gives 0.04
                // and resets the count.
                dx += (float) Math.pow(this.lastValues[i] - event.values[i], 2.0f);
                this.lastValues[i] = event.values[i];
            }
            if (dx > 0.01f) {
                this.stillCount = 0;
            } else {
                this.stillCount++;
            }
            checkTrigger();
        }
    }
}
