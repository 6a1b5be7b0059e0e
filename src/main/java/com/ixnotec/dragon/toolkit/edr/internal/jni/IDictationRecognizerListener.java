package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Told by the native recognizer of its events, on the thread that pushes it audio or stops it.
 */
public interface IDictationRecognizerListener {
  void handleEvent(Event event);
}
