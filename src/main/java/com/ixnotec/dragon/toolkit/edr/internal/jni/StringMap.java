/*
 * Wraps a native string-to-string map created by edr.createStringMap, which receives this object;
 * the address is only assigned by setCPtr (owning) or setCPtrNotOwn (borrowed). Lookups fill the
 * caller's StringBuffer and return a status, and an owned map is destroyed natively from delete or
 * finalize.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class StringMap {
  private long javaCPtr;
  protected boolean javaCMemOwn;

  protected StringMap(long cPtr, boolean cMemoryOwn)
  {
    javaCMemOwn = cMemoryOwn;
    javaCPtr = cPtr;
  }

  protected static long getCPtr(StringMap obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public synchronized void delete()
  {
    if ( javaCPtr != 0 )
    {
      if ( javaCMemOwn )
      {
        this.destroy();
        javaCMemOwn = false;
      }
    }
    javaCPtr = 0;
  }

  public StringMap()
  {
    javaCMemOwn = false;
    javaCPtr = 0;
    edr.createStringMap(this);
  }

  @Override
  protected void finalize()
  {
    delete();
  }

  @SuppressWarnings("unused")
  protected synchronized void setCPtr(long cPtr)
  {
    delete();
    if ( cPtr != 0 )
    {
      javaCPtr = cPtr;
      javaCMemOwn = true;
    }
  }

  protected synchronized void setCPtrNotOwn(long cPtr)
  {
    // A borrowed address is never destroyed by this wrapper, since delete calls destroy only while
    // javaCMemOwn is true.
    delete();
    if ( cPtr != 0 )
    {
      javaCPtr = cPtr;
      javaCMemOwn = false;
    }
  }

  private EDRReturnCode destroy()
  {
    return EDRReturnCode.intToEnum(edrJNI.StringMap_destroy(javaCPtr, this));
  }

  public EDRReturnCode getValueForKey(String _key, StringBuffer _value)
  {
    return EDRReturnCode.intToEnum(edrJNI.StringMap_getValueForKey(javaCPtr, this, _key, _value));
  }

  public EDRReturnCode setValueForKey(String _key, String _value)
  {
    return EDRReturnCode.intToEnum(edrJNI.StringMap_setValueForKey(javaCPtr, this, _key, _value));
  }

}
