package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * A results event: the choices the recognizer has for the audio so far.
 */
public class EventResults extends Event {
  private long javaCPtr;

  protected EventResults(long cPtr, boolean cMemoryOwn)
  {
    super(edrJNI.EventResults_JNIUpcast(cPtr), cMemoryOwn);
    javaCPtr = cPtr;
  }

  /** The results view of an event whose type is EDRRECOGNIZEREVENT_RESULTS. */
  public static EventResults fromEvent(Event event)
  {
    return new EventResults(Event.getCPtr(event), false);
  }

  @Override
  public synchronized void delete()
  {
    javaCPtr = 0;
    super.delete();
  }

  public EDRReturnCode getResults(StringArray _results)
  {
    return EDRReturnCode.intToEnum(edrJNI.EventResults_getResults(javaCPtr, this, _results));
  }
}
