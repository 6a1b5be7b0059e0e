package com.ixnotec.dragon.toolkit.audio.bluetooth;

import android.os.Build;

/**
 * Bluetooth capability flags, specific to the platform.
 *
 */
public final class BluetoothCapability 
{

    /**
     * True on API levels 17 and 18, where the Bluetooth adapter has to be enabled.
     */
    public static boolean REQUIRES_ADAPTER_ENABLED = false;
    static 
    {
        // Only API levels 17 and 18 set the flag; every other level keeps false.
        switch (Build.VERSION.SDK_INT)
        {
            case 17:
            case 18:
                REQUIRES_ADAPTER_ENABLED = true;
        }
    }
    
    /**
     * False on API levels 17 and 18, true otherwise.
     */
    @Deprecated
    public static boolean REPORTS_DEVICE_CONNECTION = false;
    static 
    {
        switch (Build.VERSION.SDK_INT)
        {
            case 17:
            case 18:
            // This break keeps 17 and 18 out of default, so they stay false.
            break;
            default:
                REPORTS_DEVICE_CONNECTION = true;
        }
    }
}
