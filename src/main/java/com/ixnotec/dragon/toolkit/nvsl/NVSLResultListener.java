/*
 * Receives each ResultJni that NativeNVSLImpl forwards from native identification or language
 * detection.
 */
package com.ixnotec.dragon.toolkit.nvsl;

public abstract interface NVSLResultListener
{
  public abstract void onIdentificationResult(ResultJni result);
}
