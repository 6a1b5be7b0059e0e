package com.motorola.audiomonitor.actions.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility functions for interaction with SystemUI.
 *
 */
public class SystemUiUtils {

    private static final String TAG = "AMonitor." + SystemUiUtils.class.getSimpleName();

    /**
     * @param action pending intent to be sent.
     * <p>
     *     This method sends specified {@link PendingIntent} to launch e.g. an Activity.
     *     It logs an error and suppresses the exception if sending intent fails.
     */
    public static void sendIntent(PendingIntent action) {
        // A cancelled PendingIntent is only logged, so the caller gets no signal of failure.
        try {
            action.send();
        } catch (PendingIntent.CanceledException ex) {
            Log.e(TAG, "Sending PendingIntent failed");
        }

    }

    /**
     * @param context application context
     * <p>
     * This function invokes public hidden method in SystemUI's StatusBarManager
     * in order to collapse status bar
     */
    public static void collapseStatusBar(Context context) {
        try {
            // The service is looked up by the literal name "statusbar" and collapsePanels is
            // called by reflection. The three checked reflection failures are only logged.
            Object sbservice = context.getSystemService("statusbar");
            Class<?> statusBarManager = sbservice.getClass();
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones.
            Method collapse = statusBarManager.getDeclaredMethod("collapsePanels");
            collapse.invoke(sbservice);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "statusbar collapse failed: " + e.toString());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "statusbar collapse failed: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "collapsePanels method not found");
        }
    }

}
