/*
 * Wraps a native audio sample information event: the constructor hands the upcast address to Event
 * and keeps the original for getPowerdBFS, which writes the power into the caller's Float holder
 * and returns a status.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class EventAudioSampleInfo extends Event {
  private long javaCPtr;

  protected EventAudioSampleInfo(long cPtr, boolean cMemoryOwn)
  {
    super(edrJNI.EventAudioSampleInfo_JNIUpcast(cPtr), cMemoryOwn);
    javaCPtr = cPtr;
  }

  protected static long getCPtr(EventAudioSampleInfo obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  @Override
  public synchronized void delete()
  {
    if ( javaCPtr != 0 )
    {
      // An owning instance drops ownership and throws, as the native destructor is not reachable;
      // only a non-owning one clears its address and continues to Event.delete.
      if ( super.javaCMemOwn )
      {
        super.javaCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
    }
    javaCPtr = 0;
    super.delete();
  }

  public EDRReturnCode getPowerdBFS(Float _power)
  {
    return EDRReturnCode.intToEnum(edrJNI.EventAudioSampleInfo_getPowerdBFS(javaCPtr, this, _power));
  }

}
