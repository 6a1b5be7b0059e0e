package com.ixnotec.dragon.toolkit.nvsl;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;

/**
 * Receives events for the current native operation; NativeNVSLImpl forwards each native callback
 * here.
 */
public interface NVSLAudioListener
{
  public abstract void onStartAudioPull(String paramString);

  public abstract void onStopAudioPull(String paramString);

  public abstract void onSignalUpdate(AudioInfoJni paramAudioInfoJni);

  /**
   * Receives the native buffer length; returning null hands zero samples to the native side.
   */
  public abstract AudioChunk onGetAudioChunk(int paramInt);

  public abstract void onCanceled();
}
