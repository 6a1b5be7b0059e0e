package com.motorola.audiomonitor.uis;

import android.media.MediaPlayer;

/**
 * Listener used by the MediaView to detect when the video is ready to play.
 *
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

  final MediaView view;

  VideoPreparedListener(MediaView view) {
    this.view = view;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Ignored if the player was released first. A pending play request starts playback once, then
    // is cleared.
    if (view.mediaPlayer != null) {
      view.prepared = true;
      view.mediaPlayer.setScreenOnWhilePlaying(true);
      if (view.playWhenReady) {
        view.mediaPlayer.start();
        view.playWhenReady = false;
      }
    }
  }
}
