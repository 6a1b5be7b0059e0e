/*
 * Wraps a native contact word set: the constructor passes itself to edr.createWordSetContact,
 * setCPtr adopts a pointer as owned, keeping the derived pointer for addContact and its upcast in
 * the inherited WordSet fields, and delete, also run on finalization, frees it.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Java handle on a contact word set of the native recognizer, made by edr.createWordSetContact.
 */
public class WordSetContact extends WordSet {
  private long javaCPtrDerived;

  public WordSetContact()
  {
    javaCMemOwn = false;
    javaCPtr = 0;
    edr.createWordSetContact(this);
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
        // Ownership drops before the native delete and the pointer is zeroed after, so a repeated
        // delete frees nothing.
        javaCMemOwn = false;
        edrJNI.delete_WordSetContact(javaCPtrDerived);
      }
      javaCPtrDerived = 0;
    }
    super.delete();
  }

  @SuppressWarnings("unused")
  protected synchronized void setCPtr(long cPtr)
  {
    delete();
    if ( cPtr != 0 )
    {
      javaCPtrDerived = cPtr;
      javaCPtr = edrJNI.WordSetContact_JNIUpcast(cPtr);
      javaCMemOwn = true;
    }
  }

  public EDRReturnCode addContact(String _fullName, String _firstName, String _lastName, String _middleName, String _nickName)
  {
    return EDRReturnCode.intToEnum(edrJNI.WordSetContact_addContact(javaCPtrDerived, this, _fullName, _firstName, _lastName, _middleName, _nickName));
  }
}
