package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Java handle on an event the native recognizer sends its listener; getType says which kind.
 */
public class Event {
  private long javaCPtr;
  protected boolean javaCMemOwn;

  protected Event(long cPtr, boolean cMemoryOwn)
  {
    javaCMemOwn = cMemoryOwn;
    javaCPtr = cPtr;
  }

  protected static long getCPtr(Event obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public synchronized void delete()
  {
    javaCMemOwn = false;
    javaCPtr = 0;
  }

  public EDRReturnCode getType(EDRMutableRecognizerEvent _type)
  {
    return EDRReturnCode.intToEnum(edrJNI.Event_getType(javaCPtr, this, _type));
  }
}
