/*
 * Static helpers that request and release transient audio focus on the music stream through the
 * system AudioManager, fetching the service from the given Context on each call and turning the
 * integer result into a boolean.
 */
package com.motorola.audiomonitor;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class AudioFocusHelper {

    /** Label string for logging. */
    private static final String logTag = "AMonitor." +
            AudioFocusHelper.class.getSimpleName();

    public static boolean requestAudioFocus(Context context) {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Passing null means no focus-change listener is registered, matching the null passed to
        // abandonAudioFocus below.
        int result = audioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (EulaManager.enabled) {
            Log.d(logTag, "requestAudioFocus result=" + result);
        }
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED yields false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static boolean abandonAudioFocus(Context context) {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.abandonAudioFocus(null);

        if (EulaManager.enabled) {
            Log.d(logTag, "abandonAudioFocus result=" + result);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

}
