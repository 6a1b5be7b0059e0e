/*
 * Integer identifiers 0 to 6 for kinds of native task, from speaker identification and enrollment
 * to language identification preprocessing.
 */
package com.ixnotec.dragon.toolkit.nvsl;

public class NativeNVSLImpl$TaskType
{
  public static final int SPK_ID_TASK = 0;
  public static final int SPK_ENR_TASK = 1;
  public static final int SPK_ID_CALIBRATION_TASK = 2;
  public static final int SPK_SEGME_TASK = 3;
  public static final int MULTI_SPK_ID_TASK = 4;
  public static final int LANGUAGE_ID_TASK = 5;
  public static final int LANGUAGE_ID_PREPROCESSING_TASK = 6;
  /**
   * Enclosing instance, set by the constructor.
   */
  final NativeNVSLImpl impl;

  public NativeNVSLImpl$TaskType(NativeNVSLImpl impl)
  {
    this.impl = impl;
  }
}
