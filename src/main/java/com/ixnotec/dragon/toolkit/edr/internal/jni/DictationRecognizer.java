/*
 * Wraps a native recognizer by its pointer, passing the pointer together with this object into
 * each edrJNI call and turning each returned int into an EDRReturnCode. The pointer starts at 0
 * and is set only through setCPtr, which marks the object as owned. delete() destroys an owned
 * object once and then zeroes the pointer, and finalize() calls delete() so an object never
 * deleted is freed on collection. Calls that take wrapped arguments pass each argument's pointer
 * alongside the argument itself.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Java handle on the native dictation recognizer, made by edr.createDictationRecognizer.
 */
public class DictationRecognizer {
  private long javaCPtr;
  /**
   * True only while this wrapper must destroy the native object it points to.
   */
  protected boolean javaCMemOwn;

  protected static long getCPtr(DictationRecognizer obj)
  {
    // A null wrapper maps to a 0 pointer.
    return ( obj == null ) ? 0 : obj.javaCPtr;
  }

  public DictationRecognizer()
  {
    javaCMemOwn = false;
    javaCPtr = 0;
    // The pointer stays 0 here unless setCPtr is given a nonzero one during this call.
    edr.createDictationRecognizer(this);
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
      // Only an owned object is destroyed, and ownership is cleared so a second delete cannot
      // destroy it again.
      if ( javaCMemOwn )
      {
        this.destroy();
        javaCMemOwn = false;
      }
    }
    // The pointer is zeroed even when it is not owned, so the wrapper no longer refers to the
    // native object.
    javaCPtr = 0;
  }

  @SuppressWarnings("unused")
  protected synchronized void setCPtr(long cPtr)
  {
    // Any object held before is deleted first, and a 0 argument leaves the wrapper empty and not
    // owning.
    delete();
    if ( cPtr != 0 )
    {
      javaCPtr = cPtr;
      javaCMemOwn = true;
    }
  }

  private EDRReturnCode destroy()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_destroy(javaCPtr, this));
  }

  public EDRReturnCode init(StringMap _settings)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_init(javaCPtr, this, StringMap.getCPtr(_settings), _settings));
  }

  public EDRReturnCode buildWordSets(StringArray _wordSetIds)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_buildWordSets(javaCPtr, this, StringArray.getCPtr(_wordSetIds), _wordSetIds));
  }

  public EDRReturnCode unbuildWordSets()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_unbuildWordSets(javaCPtr, this));
  }

  public EDRReturnCode registerWordSet(WordSet _wordSet)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_registerWordSet(javaCPtr, this, WordSet.getCPtr(_wordSet), _wordSet));
  }

  public EDRReturnCode unregisterWordSet(String _wordSetId)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_unregisterWordSet(javaCPtr, this, _wordSetId));
  }

  public EDRReturnCode getRegisteredWordSets(StringArray _wordSetIds)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_getRegisteredWordSets(javaCPtr, this, StringArray.getCPtr(_wordSetIds), _wordSetIds));
  }

  public EDRReturnCode startRecognition(IDictationRecognizerListener _listener)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_startRecognition__JNI_0(javaCPtr, this, _listener));
  }

  public EDRReturnCode startRecognition(StringMap _globalContext, IDictationRecognizerListener _listener)
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_startRecognition__JNI_1(javaCPtr, this, StringMap.getCPtr(_globalContext), _globalContext, _listener));
  }

  public EDRReturnCode sleep()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_sleep(javaCPtr, this));
  }

  public EDRReturnCode wake()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_wake(javaCPtr, this));
  }

  public EDRReturnCode stopRecognition()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_stopRecognition(javaCPtr, this));
  }

  public EDRReturnCode cancelRecognition()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_cancelRecognition(javaCPtr, this));
  }

  public EDRReturnCode pushAudio(byte[] _audio)
  {
    // The audio goes to native code as raw bytes, with no conversion in the wrapper.
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_pushAudio(javaCPtr, this, _audio));
  }

  public EDRReturnCode finish()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_finish(javaCPtr, this));
  }

  public EDRReturnCode resetSpeakerProfile()
  {
    return EDRReturnCode.intToEnum(edrJNI.DictationRecognizer_resetSpeakerProfile(javaCPtr, this));
  }
}
