/*
 * Base wrapper for a native word set whose protected address and ownership fields are assigned by
 * no code in this class, so a subclass or package code must fill them. init then gives the set an
 * id and option bits, getId and getOptions read them back through out-parameters, and delete
 * destroys an owned set.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class WordSet {
  protected long javaCPtr;
  protected boolean javaCMemOwn;

  protected WordSet()
  {
  }

  public static long getCPtr(WordSet obj)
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

  private EDRReturnCode destroy()
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSet_destroy(javaCPtr, this));
  }

  public EDRReturnCode init(String _id, long _options)
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSet_init(javaCPtr, this, _id, _options));
  }

  public EDRReturnCode getId(StringBuffer _id)
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSet_getId(javaCPtr, this, _id));
  }

  public EDRReturnCode getOptions(BitFlags _options)
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSet_getOptions(javaCPtr, this, _options));
  }

  public EDRReturnCode clear()
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSet_clear(javaCPtr, this));
  }

}
