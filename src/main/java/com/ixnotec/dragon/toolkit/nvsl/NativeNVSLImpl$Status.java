/*
 * Status codes from the native calls; NativeNVSLImpl counts only 0, OK, as success and turns any
 * other code into false or an error log.
 */
package com.ixnotec.dragon.toolkit.nvsl;

public class NativeNVSLImpl$Status
{
  public static final int OK = 0;
  public static final int ARGUMENT_ERROR = 1;
  public static final int MEMORY_ERROR = 2;
  public static final int FILE_ERROR = 3;
  public static final int CALLFLOW_ERROR = 4;
  public static final int SYSTEMCALL_ERROR = 5;
  public static final int HANDLE_ERROR = 6;
  public static final int INTERNAL_ERROR = 7;
  public static final int AUDIO_ERROR = 8;
  public static final int CONF_ERROR = 9;
  public static final int OTHER_ERROR = 10;
  /**
   * Enclosing instance, set by the constructor.
   */
  final NativeNVSLImpl impl;

  public NativeNVSLImpl$Status(NativeNVSLImpl impl)
  {
    this.impl = impl;
  }
}
