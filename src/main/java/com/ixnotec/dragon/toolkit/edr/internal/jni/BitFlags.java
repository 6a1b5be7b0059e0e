/*
 * Holds one long in native memory: the public constructor allocates it and takes ownership,
 * setValue and getValue go through native calls on its address, and delete or finalize frees it.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class BitFlags {
  private long javaCPtr;
  protected boolean javaCMemOwn;

  protected BitFlags(long cPtr, boolean cMemoryOwn)
  {
    javaCMemOwn = cMemoryOwn;
    javaCPtr = cPtr;
  }

  protected static long getCPtr(BitFlags obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public void setValue( long _value)
  {
    edrJNI.BitFlags_value_set(javaCPtr, this, _value);
  }

  public long getValue()
  {
    return edrJNI.BitFlags_value_get(javaCPtr, this);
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
      // Ownership is cleared before the native free and the address is zeroed afterwards, so a
      // second delete or a later finalize never frees the same address again.
      if ( javaCMemOwn ) {
        javaCMemOwn = false;
        edrJNI.delete_BitFlags(javaCPtr);
      }
    }
    javaCPtr = 0;
  }

  public BitFlags()
  {
    this(edrJNI.new_BitFlags(), true);
  }

}
