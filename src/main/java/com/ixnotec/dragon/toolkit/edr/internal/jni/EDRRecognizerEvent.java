/*
 * Recognizer event kinds numbered by declaration order, converted to and from integers with
 * enumToInt and intToEnum.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public enum EDRRecognizerEvent {
  EDRRECOGNIZEREVENT_RESULTS,
  EDRRECOGNIZEREVENT_END_OF_RECOGNITION,
  EDRRECOGNIZEREVENT_AUDIO_SAMPLE_INFORMATION;

  private final int	javaValue;
  private EDRRecognizerEvent()
  {
    // The counter starts at the int default 0 and constants are built in declaration order, so
    // RESULTS is 0, END_OF_RECOGNITION 1 and AUDIO_SAMPLE_INFORMATION 2.
    javaValue = EDRRecognizerEventCounter.nextValue++;
  }
  private EDRRecognizerEvent(int javaValue)
  {
    this.javaValue	= javaValue;
    EDRRecognizerEventCounter.nextValue = javaValue+1;
  }

  private int getIntValue()
  {
    return this.javaValue;
  }

  public static EDRRecognizerEvent intToEnum(int i)
  {
    for (EDRRecognizerEvent v : EDRRecognizerEvent.class.getEnumConstants())
    {
      if (v.getIntValue() == i)
      {
        return v;
      }
    }
    throw new IllegalArgumentException("Undefined enumeration value in "+EDRRecognizerEvent.class+" for integer '"+i+"'.");
  }

  public final int enumToInt()
  {
    return this.javaValue;
  }
}
