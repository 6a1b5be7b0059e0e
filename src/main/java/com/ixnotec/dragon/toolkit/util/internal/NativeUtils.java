/*
 * Reports which native build suits this device: Build.CPU_ABI's prefix tells ARMv7 from x86, and
 * the Features line of /proc/cpuinfo tells whether NEON is present.
 */
package com.ixnotec.dragon.toolkit.util.internal;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Which native library build fits this device's processor.
 */
public final class NativeUtils {

    private NativeUtils() {
    }

    /**
     * Any ABI beginning "armeabi-v7" matches, such as "armeabi-v7a"; a null ABI gives false.
     */
    public static boolean isArmV7() {
        return Build.CPU_ABI != null && Build.CPU_ABI.startsWith("armeabi-v7");
    }

    public static boolean isX86() {
        return Build.CPU_ABI != null && Build.CPU_ABI.startsWith("x86");
    }

    /** Whether the processor lists the NEON extension among its features. */
    public static boolean isNeonSupported() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first Features line naming " neon" ends the read with true.
                if (line.startsWith("Features") && line.contains(" neon")) {
                    return true;
                }
            }
        } catch (IOException e) {
            // No cpuinfo: not NEON.
        } finally {
            // Runs on every exit, including the early return, so the file is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
