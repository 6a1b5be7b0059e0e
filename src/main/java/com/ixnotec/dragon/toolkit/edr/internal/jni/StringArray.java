/*
 * Wraps a native string list that the native side creates: the constructor passes itself to
 * edr.createStringArray, and the address is only assigned through setCPtr (owning) or
 * setCPtrNotOwn (borrowed). Reads fill out-parameters, a Size for the count and a StringBuffer for
 * an element, and each operation returns a status. An owned list is released by its native destroy
 * call from delete or finalize.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class StringArray {
  private long javaCPtr;
  protected boolean javaCMemOwn;

  protected StringArray(long cPtr, boolean cMemoryOwn)
  {
    javaCMemOwn = cMemoryOwn;
    javaCPtr = cPtr;
  }

  protected static long getCPtr(StringArray obj)
  {
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public synchronized void delete()
  {
    if ( javaCPtr != 0 )
    {
      if ( javaCMemOwn )
      {
        // destroy runs before ownership is cleared because it still needs the live address.
        this.destroy();
        javaCMemOwn = false;
      }
    }
    javaCPtr = 0;
  }

  public StringArray()
  {
    javaCMemOwn = false;
    javaCPtr = 0;
    edr.createStringArray(this);
  }

  @Override
  protected void finalize()
  {
    delete();
  }

  @SuppressWarnings("unused")
  protected synchronized void setCPtr(long cPtr)
  {
    // Releasing the current list first keeps a replaced owned list from staying allocated; a zero
    // cPtr then leaves the wrapper empty.
    delete();
    if ( cPtr != 0 )
    {
      javaCPtr = cPtr;
      javaCMemOwn = true;
    }
  }

  protected synchronized void setCPtrNotOwn(long cPtr)
  {
    delete();
    if ( cPtr != 0 )
    {
      javaCPtr = cPtr;
      javaCMemOwn = false;
    }
  }

  private EDRReturnCode destroy()
  {
    return EDRReturnCode.intToEnum(edrJNI.StringArray_destroy(javaCPtr, this));
  }

  public EDRReturnCode getSize(Size _size)
  {
    return EDRReturnCode.intToEnum(edrJNI.StringArray_getSize(javaCPtr, this, _size));
  }

  public EDRReturnCode getStringAtIndex(int _index, StringBuffer _value)
  {
    return EDRReturnCode.intToEnum(edrJNI.StringArray_getStringAtIndex(javaCPtr, this, _index, _value));
  }

  public EDRReturnCode push(String _value)
  {
    return EDRReturnCode.intToEnum(edrJNI.StringArray_push(javaCPtr, this, _value));
  }

  public EDRReturnCode clear()
  {
    return EDRReturnCode.intToEnum(edrJNI.StringArray_clear(javaCPtr, this));
  }

}
