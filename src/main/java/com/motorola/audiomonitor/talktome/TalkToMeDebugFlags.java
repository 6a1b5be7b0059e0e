/*
 * Holds one process-wide static boolean flag, off by default.
 */
package com.motorola.audiomonitor.talktome;

public class TalkToMeDebugFlags {

    public static boolean debugEnabled = false;
}
