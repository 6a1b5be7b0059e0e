/*
 * Process-wide settings held in public static fields whose defaults are set when the class loads.
 * Any class can read or overwrite them, and nothing here synchronizes the writes. The build type
 * is read once from a system property and falls back to "user" when it is absent.
 */
package com.motorola.audiomonitor;

import com.motorola.audiomonitor.utils.AovUtils;

public class AppConfig {
    public static final String buildType = AovUtils.getSystemProperty("ro.build.type", "user");
    public static boolean btHeadsetConnected;
    public static boolean bluetoothTriggered;
    public static String modelPath = null;

    /**
     * Durations in milliseconds. The defaults are 15 s, 30 s, 6 s, 8 s and 120 s.
     */
    public static long shortTimeoutMs = 15000L;
    public static long longTimeoutMs = 30000L;
    public static long sampleTimeoutMs = 6000L;
    public static long sampleWindowMs = 8000L;
    public static long maxRecordMs = 120000L;

    public static int sessionState = 0;
    public static int monitorStatus = 3;

    public static boolean monitorRunning = false;
    public static boolean trainingActive = false;
    public static boolean retailModeEnabled = false;
    public static boolean voicePinEnabled = true;
    public static boolean lockBypassEnabled = true;
    public static boolean readNotificationEnabled = true;
    public static String localeTag = "en_US";
    public static boolean lockScreenEnabled = true;
    public static boolean contextEngineEnabled = true;

    public static String versionName = "unknown";
    public static boolean headsetAovEnabled = false;
    public static int errorCount = 0;

    public static boolean resultPending = false;
    public static UpdateState vipUpdateState = UpdateState.NONE;

    /**
     * Returns true when the build type is null or exactly "user", and false for any other value.
     * For example, "eng" gives false.
     */
    public static boolean isDebugBuild() {
        if (buildType != null && buildType.equals("user") == false) {
            return false;
        }
        return true;
    }
}
