/*
 * Declares the native entry points behind the wrappers in this package; addresses travel as long,
 * and results come back as an int status, a long address or by filling an out-parameter object.
 * Instance operations take the address first and the wrapper object beside it, which keeps the
 * wrapper reachable during the call so its finalizer cannot free the address mid-call. Callers
 * turn status ints into EDRReturnCode. A call made before the native library is loaded fails with
 * UnsatisfiedLinkError.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public class edrJNI {
  /**
   * Value holder accessors and lifetime for BitFlags, Float and Size: new_ returns an address the
   * wrapper then owns, and delete_ frees one given only the address.
   */
  public final static native void BitFlags_value_set(long jarg1, BitFlags jarg1_, long jarg2);
  public final static native long BitFlags_value_get(long jarg1, BitFlags jarg1_);
  public final static native long new_BitFlags();
  public final static native void delete_BitFlags(long jarg1);
  public final static native void Float_value_set(long jarg1, Float jarg1_, float jarg2);
  public final static native float Float_value_get(long jarg1, Float jarg1_);
  public final static native long new_Float();
  public final static native void delete_Float(long jarg1);
  public final static native void Size_value_set(long jarg1, Size jarg1_, int jarg2);
  public final static native int Size_value_get(long jarg1, Size jarg1_);
  public final static native long new_Size();
  public final static native void delete_Size(long jarg1);
  public final static native void EDRRegisterLogCallback(ILogListener jarg1);
  /**
   * Factories take the empty Java wrapper rather than an address and return a status; StringArray
   * and StringMap pass themselves here from their constructors.
   */
  public final static native int createStringArray(StringArray jarg1);
  public final static native int createStringMap(StringMap jarg1);
  public final static native int createDictationRecognizer(DictationRecognizer jarg1);
  public final static native int createWordSetContact(WordSetContact jarg1);
  public final static native int createWordSetDefault(WordSetDefault jarg1);
  /**
   * These free word set subclasses by address alone, while WordSet.delete goes through
   * WordSet_destroy.
   */
  public final static native void delete_WordSetContact(long jarg1);
  public final static native void delete_WordSetDefault(long jarg1);
  /**
   * Writes the text for a status int into the StringBuffer; edr converts the code with enumToInt
   * first.
   */
  public final static native int JNIEDRReturnCodeToString(int jarg1, StringBuffer jarg2);
  /**
   * Takes 16-bit samples as short[], next to DictationRecognizer_pushAudio, which takes byte[].
   */
  public final static native int JNIPushShortAudio(long jarg1, DictationRecognizer jarg1_, short[] jarg2);
  public final static native int StringArray_destroy(long jarg1, StringArray jarg1_);
  public final static native int StringArray_getSize(long jarg1, StringArray jarg1_, Size jarg2);
  public final static native int StringArray_getStringAtIndex(long jarg1, StringArray jarg1_, int jarg2, StringBuffer jarg3);
  public final static native int StringArray_push(long jarg1, StringArray jarg1_, String jarg2);
  public final static native int StringArray_clear(long jarg1, StringArray jarg1_);
  public final static native int StringMap_destroy(long jarg1, StringMap jarg1_);
  public final static native int StringMap_getValueForKey(long jarg1, StringMap jarg1_, String jarg2, StringBuffer jarg3);
  public final static native int StringMap_setValueForKey(long jarg1, StringMap jarg1_, String jarg2, String jarg3);
  /**
   * Where a second native object is involved it is passed as an address and wrapper pair too, as
   * jarg2 and jarg2_ for the StringMap in init or the WordSet in registerWordSet.
   */
  public final static native int DictationRecognizer_init(long jarg1, DictationRecognizer jarg1_, long jarg2, StringMap jarg2_);
  public final static native int DictationRecognizer_buildWordSets(long jarg1, DictationRecognizer jarg1_, long jarg2, StringArray jarg2_);
  public final static native int DictationRecognizer_unbuildWordSets(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_registerWordSet(long jarg1, DictationRecognizer jarg1_, long jarg2, WordSet jarg2_);
  public final static native int DictationRecognizer_unregisterWordSet(long jarg1, DictationRecognizer jarg1_, String jarg2);
  public final static native int DictationRecognizer_getRegisteredWordSets(long jarg1, DictationRecognizer jarg1_, long jarg2, StringArray jarg2_);
  /**
   * The two startRecognition overloads differ by suffix: one takes only the listener, the other
   * also a StringMap.
   */
  public final static native int DictationRecognizer_startRecognition__JNI_0(long jarg1, DictationRecognizer jarg1_, IDictationRecognizerListener jarg2);
  public final static native int DictationRecognizer_sleep(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_wake(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_startRecognition__JNI_1(long jarg1, DictationRecognizer jarg1_, long jarg2, StringMap jarg2_, IDictationRecognizerListener jarg3);
  public final static native int DictationRecognizer_stopRecognition(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_cancelRecognition(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_pushAudio(long jarg1, DictationRecognizer jarg1_, byte[] jarg2);
  public final static native int DictationRecognizer_finish(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_resetSpeakerProfile(long jarg1, DictationRecognizer jarg1_);
  public final static native int DictationRecognizer_destroy(long jarg1, DictationRecognizer jarg1_);
  public final static native int EventAudioSampleInfo_getPowerdBFS(long jarg1, EventAudioSampleInfo jarg1_, Float jarg2);
  /**
   * JNIUpcast functions turn a derived-class address into the base-class address, as
   * EventAudioSampleInfo does before handing it to Event; the two can differ, so each wrapper
   * level keeps its own.
   */
  public final static native long EventAudioSampleInfo_JNIUpcast(long jarg1);
  /**
   * The event type is written into an EDRMutableRecognizerEvent holder instead of being returned.
   */
  public final static native int Event_getType(long jarg1, Event jarg1_, EDRMutableRecognizerEvent jarg2);
  public final static native int EventResults_getResults(long jarg1, EventResults jarg1_, StringArray jarg2);
  public final static native long EventResults_JNIUpcast(long jarg1);
  /**
   * init takes the options as a long, the same type BitFlags holds when getOptions reads them
   * back.
   */
  public final static native int WordSet_destroy(long jarg1, WordSet jarg1_);
  public final static native int WordSet_init(long jarg1, WordSet jarg1_, String jarg2, long jarg3);
  public final static native int WordSet_getId(long jarg1, WordSet jarg1_, StringBuffer jarg2);
  public final static native int WordSet_getOptions(long jarg1, WordSet jarg1_, BitFlags jarg2);
  public final static native int WordSet_clear(long jarg1, WordSet jarg1_);
  /**
   * Subclass additions: a contact takes five strings, a default set one item.
   */
  public final static native int WordSetContact_addContact(long jarg1, WordSetContact jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6);
  public final static native long WordSetContact_JNIUpcast(long jarg1);
  public final static native int WordSetDefault_addItem(long jarg1, WordSetDefault jarg1_, String jarg2);
  public final static native long WordSetDefault_JNIUpcast(long jarg1);
}
