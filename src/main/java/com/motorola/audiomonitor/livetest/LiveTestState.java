/*
 * Process-wide live-test settings held in plain static fields, written by LiveTestSettingActivity
 * and LiveTestUtil; the fields carry no synchronization of their own.
 */
package com.motorola.audiomonitor.livetest;

public class LiveTestState {
    public static boolean enabled = false;
    public static boolean colorMode = false;
    public static boolean liveTestMode;
    public static int environment;
    public static int gender;
    public static int nativeMode;
    public static int command;
    public static int vipCount;
    public static String initials;
}
