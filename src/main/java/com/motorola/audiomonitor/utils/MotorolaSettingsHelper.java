/*
 * Reads settings through a vendor settings class that is loaded by name at run time. A single
 * shared instance resolves that class, its SN_WHITE_LIST key constant and its accessor methods
 * once. getInt and getString then invoke those accessors with the stored Context's
 * ContentResolver. When anything is missing or fails, they fall back to the caller's default or to
 * null. The static helpers obtain the instance first, and doing so is what fills in the key that
 * getSnWhiteList reads.
 */
package com.motorola.audiomonitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MotorolaSettingsHelper {

    private static final String TAG = "AMonitor." + MotorolaSettingsHelper.class.getSimpleName();
    private static final Uri settingsUri = Uri
            .parse("content://com.motorola.android.providers.settings/settings");
    /**
     * Static, but assigned only in the constructor. It stays null until getInstance has run, and
     * also if the field lookup failed.
     */
    private static String snWhiteListKey = null;

    private final Context context;

    private Method getIntMethod;
    private Method getIntNoDefaultMethod;
    private Method getStringMethod;
    private Method putIntMethod;

    private static MotorolaSettingsHelper instance;

    private MotorolaSettingsHelper(Context context) {
        this.context = context;

        Class<?> providerSettingsClass = null;

        // These steps run in order and stop at the first exception. A failed field read leaves all
        // four Method fields null; a failed putInt lookup leaves only the later two null.
        try {
            providerSettingsClass = Class
                    .forName("com.motorola.android.provider.MotorolaSettings");
            snWhiteListKey = (String) providerSettingsClass.getField("SN_WHITE_LIST").get(null);
            getIntMethod = providerSettingsClass.getMethod("getInt", ContentResolver.class,
                    String.class, int.class);
            putIntMethod = providerSettingsClass.getMethod("putInt", ContentResolver.class,
                    String.class, int.class);
            getIntNoDefaultMethod = providerSettingsClass.getMethod("getInt",
                    ContentResolver.class,
                    String.class);
            getStringMethod = providerSettingsClass.getDeclaredMethod("getString",
                    ContentResolver.class,
                    String.class);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Unable to find class using reflection", e);
        } catch (LinkageError e) {
            Log.e(TAG, "Unable to load class using reflection", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Unable to find method using reflection", e);
        } catch (SecurityException e) {
            Log.e(TAG, "Unable to access method using reflection", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Unable to find field using reflection", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException", e);
        }

    }

    /**
     * Only the context from the first call is stored; later callers get the same instance whatever
     * context they pass.
     */
    public synchronized static final MotorolaSettingsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MotorolaSettingsHelper(context);
        }

        return instance;
    }

    public int getInt(String key, int def) {
        try {
            if (getIntMethod != null) {
                // Invoked with a null receiver, as for a static method, passing the key and the
                // default through unchanged.
                return (Integer) getIntMethod.invoke(null, context.getContentResolver(), key, def);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Error reading setting: " + key, e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error reading setting: " + key, e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Error reading setting: " + key, e);
        } catch (LinkageError e) {
            Log.e(TAG, "Error reading setting: " + key, e);
        }

        // Reached when the method is unresolved or the reflective call failed, so def doubles as
        // the error value.
        return def;
    }

    /**
     * Helper utility to check if always on voice functionality is enabled.
     */
    public static boolean isAlwaysOnVoiceEnabled(Context context) {
        // Only an exact value of 1 counts as enabled. The default 0, or any other value such as 2,
        // yields false.
        int ret = getInstance(context).getInt(
                "privacy_always_on_voice", 0);
        // The debug line is written only while EulaManager.enabled is true.
        if (EulaManager.enabled) {
            Log.d(TAG, "isAoVOn: " + ret);
        }
        return ret == 1;
    }

    public String getString(String key) {
        if (getStringMethod != null) {
            try {
                return (String) getStringMethod.invoke(null, context.getContentResolver(), key);
            } catch (Throwable tr) {
                Log.w(TAG, "unable to invoke getString");
            }
        }
        return null;
    }

    public static String getSnWhiteList(Context context) {
        // getInstance(context) is evaluated before its argument, so on a first call the
        // constructor has already set snWhiteListKey. If the field lookup failed, null is passed
        // as the key.
        return getInstance(context).getString(snWhiteListKey);
    }
}
