/*
 * Holds one float in native memory as an out-parameter, such as the power written by getPowerdBFS;
 * the public constructor allocates and owns it, and delete or finalize frees it once. Inside this
 * package the name Float means this class, not java.lang.Float.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class Float {
  private long javaCPtr;
  protected boolean javaCMemOwn;

  protected Float(long cPtr, boolean cMemoryOwn)
  {
    javaCMemOwn = cMemoryOwn;
    javaCPtr = cPtr;
  }

  protected static long getCPtr(Float obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public void setValue( float _value)
  {
    edrJNI.Float_value_set(javaCPtr, this, _value);
  }

  public float getValue()
  {
    return edrJNI.Float_value_get(javaCPtr, this);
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
        edrJNI.delete_Float(javaCPtr);
      }
    }
    javaCPtr = 0;
  }

  public Float()
  {
    this(edrJNI.new_Float(), true);
  }

}
