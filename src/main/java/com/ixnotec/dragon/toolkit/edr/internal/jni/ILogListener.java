package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Told the native engine's log messages.
 */
public interface ILogListener {
  void onLog(int level, String message);
}
