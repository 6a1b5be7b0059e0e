package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.os.Build;

/**
 * The platform version and the device quirks the headset controllers work around.
 */
final class AndroidVersion {
    static final int SDK = Build.VERSION.SDK_INT;

    /** HTC devices before 2.3 whose headset API does not work: they get the basic controller. */
    static final boolean IS_BROKEN_HTC = SDK < 9 && "HTC".equalsIgnoreCase(Build.MANUFACTURER);

    /** Devices that route Bluetooth audio over the music stream (A2DP) rather than SCO. */
    static final boolean USE_MUSIC_STREAM_FOR_BLUETOOTH = IS_BROKEN_HTC;

    private AndroidVersion() {
    }
}
