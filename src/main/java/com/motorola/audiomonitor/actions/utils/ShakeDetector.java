package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Helper class for detecting shake.
 *
 */
public class ShakeDetector {
    private static final String TAG = "AMonitor." + ShakeDetector.class.getSimpleName();
    private final Context context;
    private boolean initialized = false;
    private long lastShakeTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private SensorEventListener sensorListener;
    AudioAction listener;
    private double threshold;

    /**
     * Constructor which sets the application context.
     *
     * @param context
     */
    public ShakeDetector(Context context) {
        this.context = context;
    }


    /**
     * Sets a listener for the shake event.
     *
     * @param listener
     */
    public void setListener(AudioAction listener) {
        this.listener = listener;
    }


    /**
     * Start listening to the linear acceleration sensor for shake detection.
     */
    public synchronized void start() {
        initialized = false;
        lastShakeTime = System.currentTimeMillis();
        threshold = 10.0;

        // get SensorManager
        SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new ShakeSensorListener(this);
        sensorMgr.registerListener(
                sensorListener,
                sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    final synchronized void stopListening() {
        if (sensorListener != null) {
            SensorManager sensorMgr =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorMgr.unregisterListener(sensorListener);
            sensorListener = null;
        }
    }

    /**
     * Monitors the linear acceleration sensor for shake detection. During the
     * cooldown period the threshold is raised to new high values; after it,
     * shake is detected when a value exceeds the threshold.
     *
     * @param x  acceleration in X dimension
     * @param y  acceleration in Y dimension
     * @param z  acceleration in Z dimension
     *
     * @return true if shake is detected.
     */
    final synchronized boolean detectShake(float x, float y, float z) {
        boolean result = false;
        if (initialized) {
            float diffX = x - lastX;
            float diffY = y - lastY;
            float diffZ = z - lastZ;
            double total = diffX * diffX + diffY * diffY + diffZ * diffZ;

            if ((System.currentTimeMillis() - lastShakeTime) <
                    1000L) {
                final double headroom = 5;
                threshold = Math.max(threshold, total + headroom);
            } else if (total > threshold)    {
                result = true;
                if (EulaManager.enabled) {
                    Log.d(TAG, "detected total=" + total + " max=" + threshold);
                }
            }
        } else {
            initialized = true;
        }

        lastX = x;
        lastY = y;
        lastZ = z;
        return result;
    }

    public synchronized void release() {
        if (EulaManager.enabled) {
            Log.d(TAG, "clean up");
        }
        stopListening();
    }
}
