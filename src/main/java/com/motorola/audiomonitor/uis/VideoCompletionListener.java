package com.motorola.audiomonitor.uis;

import android.media.MediaPlayer;

/**
 * Listener used by the {@link SamplePlaybackThread} to react to playback completion.
 *
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

  final SamplePlaybackThread holder;

  VideoCompletionListener(SamplePlaybackThread holder) {
    this.holder = holder;
  }

  /**
   * Only notifies the fragment while it is visible, so a completion after it is hidden is dropped.
   */
  @Override public void onCompletion(MediaPlayer mp) {
    if (holder.fragment.isVisible()) {
      holder.fragment.advanceSample();
    }
  }
}
