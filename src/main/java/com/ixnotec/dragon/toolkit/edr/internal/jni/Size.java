/*
 * Holds one int in native memory, which StringArray.getSize fills with the element count; the
 * public constructor allocates and owns it, and delete or finalize frees it at most once because
 * the address is zeroed after the first call.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class Size {
  private long javaCPtr;
  protected boolean javaCMemOwn;

  protected Size(long cPtr, boolean cMemoryOwn)
  {
    javaCMemOwn = cMemoryOwn;
    javaCPtr = cPtr;
  }

  protected static long getCPtr(Size obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public void setValue( int _value)
  {
    edrJNI.Size_value_set(javaCPtr, this, _value);
  }

  public int getValue()
  {
    return edrJNI.Size_value_get(javaCPtr, this);
  }

  @Override
  protected void finalize()
  {
    delete();
  }

  public synchronized void delete()
  {
    if ( javaCPtr != 0 )
    {
      if ( javaCMemOwn ) {
        javaCMemOwn = false;
        edrJNI.delete_Size(javaCPtr);
      }
    }
    javaCPtr = 0;
  }

  public Size()
  {
    this(edrJNI.new_Size(), true);
  }

}
