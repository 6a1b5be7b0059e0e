package com.ixnotec.dragon.toolkit.nvsl;

/**
 * The callback interface given to nvslCreate; NativeNVSLImpl relays each call to its current
 * listeners.
 */
public abstract interface NativeNVSLImpl$InputDeviceListener
{
  public abstract void onStartAudio(String paramString);

  public abstract void onStopAudio(String paramString);

  public abstract void onProcessedAudio(AudioInfoJni paramAudioInfoJni);

  public abstract int onGetAudio(short[] paramArrayOfShort);

  public abstract void onIdentificationResult(ResultJni paramResultJni);

  public abstract void onCanceled();
}
