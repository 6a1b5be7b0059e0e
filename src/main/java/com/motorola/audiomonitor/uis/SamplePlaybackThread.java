/*
 * Plays one step's sound for an AovSampleFragment on its own thread, first releasing whatever
 * player the fragment already held.
 */
package com.motorola.audiomonitor.uis;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.AovUtils;

class SamplePlaybackThread extends Thread {
    final AovSampleFragment fragment;
    /**
     * Holds the step index that playSampleAudio passes in, not the sample number.
     */
    final int sampleIndex;

    SamplePlaybackThread(AovSampleFragment aovSampleFragment, int i) {
        this.fragment = aovSampleFragment;
        this.sampleIndex = i;
    }

    @Override
    public void run() {
        if (fragment.mediaPlayer != null) {
            fragment.mediaPlayer.release();
            fragment.mediaPlayer = null;
        }
        // Step 1 always plays a trigger sound: droid_trigger when Build.DEVICE is in the
        // droid_phones list, ok_moto_x otherwise. Every other step uses its audioArray entry, or 0
        // if that entry has no resource.
        int sampleId = sampleIndex == 1 ?
                AovUtils.arrayContains(fragment.getResources().getStringArray(
                        R.array.droid_phones), Build.DEVICE)
                        ? R.raw.droid_trigger
                        : R.raw.ok_moto_x : fragment.audioArray.getResourceId(
                                sampleIndex, 0);
        fragment.mediaPlayer = MediaPlayer.create(fragment.getActivity(), sampleId);

        // MediaPlayer.create returns null when it can't create a player for the resource, so this
        // call then throws; the step is logged and skipped through advanceSample.
        try {
            fragment.mediaPlayer.setOnCompletionListener(new VideoCompletionListener(
                    this));
        } catch (NullPointerException e) {
            Log.e(AovSampleFragment.logTag, "Invalid audio file: "
                    + sampleIndex);
            fragment.advanceSample();
            return;
        }
        fragment.mediaPlayer.start();
    }
}
