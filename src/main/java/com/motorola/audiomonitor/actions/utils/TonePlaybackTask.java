/*
 * Runnable that TonePlayer.play starts on its own thread; it plays one track through playTrack,
 * which blocks for the clip's duration and releases the track, then logs completion.
 */
package com.motorola.audiomonitor.actions.utils;

import android.media.AudioTrack;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class TonePlaybackTask implements Runnable {

    /*package*/ final TonePlayer player;
    /*package*/ final AudioTrack track;
    /*package*/ final long durationMs;

    /*package*/ TonePlaybackTask(TonePlayer owner, AudioTrack at, long duration) {
        player = owner;
        track = at;
        durationMs = duration;
    }

    @Override
    public void run() {
        player.playTrack(track, durationMs);

        if (EulaManager.enabled) {
            Log.d(TonePlayer.TAG, "play Done; Duration = " + durationMs);
        }
    }
}
