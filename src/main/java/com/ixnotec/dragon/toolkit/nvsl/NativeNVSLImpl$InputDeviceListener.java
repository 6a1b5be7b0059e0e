/*
 * Callbacks handed to nvslCreate; NativeNVSLImpl's implementation relays each one to the current
 * audio or result listener.
 */
package com.ixnotec.dragon.toolkit.nvsl;

public abstract interface NativeNVSLImpl$InputDeviceListener
{
  public abstract void onStartAudio(String fileName);

  public abstract void onStopAudio(String fileName);

  public abstract void onProcessedAudio(AudioInfoJni info);

  public abstract int onGetAudio(short[] audioShorts);

  public abstract void onIdentificationResult(ResultJni result);

  public abstract void onCanceled();
}
