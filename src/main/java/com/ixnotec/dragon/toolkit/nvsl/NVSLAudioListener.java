/*
 * Callbacks that NativeNVSLImpl forwards native events to: start and stop of audio pulls, signal
 * updates, audio chunk requests and cancellation.
 */
package com.ixnotec.dragon.toolkit.nvsl;

import com.ixnotec.dragon.toolkit.audio.AudioChunk;

public interface NVSLAudioListener
{
  public abstract void onStartAudioPull(String fileName);

  public abstract void onStopAudioPull(String fileName);

  public abstract void onSignalUpdate(AudioInfoJni info);

  public abstract AudioChunk onGetAudioChunk(int maxSamples);

  public abstract void onCanceled();
}
