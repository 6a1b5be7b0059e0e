/*
 * Same handle pattern as the contact word set, for plain items: edr.createWordSetDefault receives
 * the new object, setCPtr takes ownership of the pointer it is given, and addItem goes through the
 * derived pointer.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Java handle on a plain word set of the native recognizer, made by edr.createWordSetDefault.
 */
public class WordSetDefault extends WordSet {
  private long javaCPtrDerived;

  public WordSetDefault()
  {
    javaCMemOwn = false;
    javaCPtr = 0;
    edr.createWordSetDefault(this);
  }

  @Override
  protected void finalize()
  {
    delete();
  }

  @Override
  public synchronized void delete()
  {
    if ( javaCPtrDerived != 0 )
    {
      if ( javaCMemOwn )
      {
        javaCMemOwn = false;
        edrJNI.delete_WordSetDefault(javaCPtrDerived);
      }
      javaCPtrDerived = 0;
    }
    super.delete();
  }

  @SuppressWarnings("unused")
  protected synchronized void setCPtr(long cPtr)
  {
    // Any held object is freed first; a cPtr of 0 then leaves the handle empty, so addItem would
    // pass 0.
    delete();
    if ( cPtr != 0 )
    {
      javaCPtrDerived = cPtr;
      javaCPtr = edrJNI.WordSetDefault_JNIUpcast(cPtr);
      javaCMemOwn = true;
    }
  }

  public EDRReturnCode addItem(String _item)
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSetDefault_addItem(javaCPtrDerived, this, _item));
  }
}
