package com.motorola.audiomonitor.uis;

import android.view.SurfaceHolder;

/**
 * Callback for the video playback surface holder so that the player is opened or released
 * along with the surface.
 *
 */
class VideoSurfaceCallback implements android.view.SurfaceHolder.Callback {

  final MediaView view;

  VideoSurfaceCallback(MediaView view) {
    this.view = view;
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Only a prepared player resumes here; before that, VideoPreparedListener decides about
    // starting.
    if (view.mediaPlayer != null && view.prepared) {
      view.mediaPlayer.start();
    }
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    view.surfaceHolder = holder;
    view.openVideo();
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    view.surfaceHolder = null;
    if (view.mediaPlayer != null) {
      // Reset, release, then null the field so later callbacks see no player.
      view.mediaPlayer.reset();
      view.mediaPlayer.release();
      view.mediaPlayer = null;
    }
  }
}
