/*
 * Watches a device-specific flat-up sensor and the accelerometer, and runs a callback when the
 * listener sees the device lying flat and still. The flat-up sensor type is looked up by
 * reflection on Sensor, so register does nothing on devices without that field. register and
 * unregister share the single listener field, and register replaces any earlier listener.
 */
package com.motorola.audiomonitor.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class FlatUpDetector {
    static final String TAG = ("AMonitor." + FlatUpDetector.class.getSimpleName());
    /**
     * Read by FlatSensorListener; when null, a detection only logs.
     */
    final Runnable callback;
    private final Context context;
    private SensorEventListener listener;

    public FlatUpDetector(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    public void register() {
        // Drops an existing listener first, so repeated register calls never leave two listeners
        // attached.
        if (this.listener != null) {
            unregister();
        }
        SensorManager manager = (SensorManager) this.context.getSystemService("sensor");
        // -1 is the not-found value, returned when the field is absent or unreadable.
        int FLAT_UP = readSensorConstant("TYPE_FLAT_UP", -1);
        if (FLAT_UP != -1) {
            Sensor flatSensor = manager.getDefaultSensor(FLAT_UP);
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.listener = new FlatSensorListener(this, flatSensor, accelerometer);
            manager.registerListener(this.listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            manager.registerListener(this.listener, flatSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (this.listener != null) {
            SensorManager manager = (SensorManager) this.context.getSystemService("sensor");
            manager.unregisterListener(this.listener);
            this.listener = null;
        }
    }

    /**
     * Reads a public static int field of Sensor by name and returns defval on any exception, such
     * as a missing field.
     */
    private static int readSensorConstant(String fieldName, int defval) {
        int result = defval;
        try {
            result = ((Integer) Sensor.class.getField(fieldName).get(null)).intValue();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get sensor for " + fieldName + ":" + e);
        }
        return result;
    }
}
