package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Static entry points that turn native integer results into EDRReturnCode. Each throws
 * IllegalArgumentException when native code returns an unknown value.
 */
public class edr {
  public static void EDRRegisterLogCallback(ILogListener _callback)
  {
    edrJNI.EDRRegisterLogCallback(_callback);
  }

  public static EDRReturnCode createStringArray(StringArray _stringArray)
  {
    return EDRReturnCode.intToEnum(edrJNI.createStringArray(_stringArray));
  }

  public static EDRReturnCode createStringMap(StringMap _stringMap)
  {
    return EDRReturnCode.intToEnum(edrJNI.createStringMap(_stringMap));
  }

  public static EDRReturnCode createDictationRecognizer(DictationRecognizer _recognizer)
  {
    return EDRReturnCode.intToEnum(edrJNI.createDictationRecognizer(_recognizer));
  }

  public static EDRReturnCode createWordSetContact(WordSetContact _wordSet)
  {
    return EDRReturnCode.intToEnum(edrJNI.createWordSetContact(_wordSet));
  }

  public static EDRReturnCode createWordSetDefault(WordSetDefault _wordSet)
  {
    return EDRReturnCode.intToEnum(edrJNI.createWordSetDefault(_wordSet));
  }

  /**
   * Gets a human readable text from error code
   * @param internalCode The EDR return value
   * @param text The output text
   */
  public static EDRReturnCode JNIEDRReturnCodeToString(EDRReturnCode internalCode, StringBuffer text)
  {
    // A null internalCode throws NullPointerException before any native call is made.
    return EDRReturnCode.intToEnum(edrJNI.JNIEDRReturnCodeToString(internalCode.enumToInt(), text));
  }

  /**
   * Pushes audio samples to the recognizer.
   * @param dictationRecognizer The dictation recognizer
   * @param audioData raw short[] data
   */
  public static EDRReturnCode JNIPushShortAudio(DictationRecognizer dictationRecognizer, short[] audioData)
  {
    // audioData is passed as 16-bit samples, while DictationRecognizer_pushAudio takes bytes
    // instead.
    return EDRReturnCode.intToEnum(edrJNI.JNIPushShortAudio(DictationRecognizer.getCPtr(dictationRecognizer), dictationRecognizer, audioData));
  }

}
