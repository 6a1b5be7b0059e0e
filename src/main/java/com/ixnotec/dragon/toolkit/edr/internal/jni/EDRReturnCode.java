/*
 * Status codes returned by the native layer; each wrapper method here that returns a status passes
 * the native int through intToEnum, so an int with no matching constant surfaces as an
 * IllegalArgumentException rather than a code.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public enum EDRReturnCode {
  /**
   * SUCCESS pins 0 and sets the counter to 1; each later constant takes the counter and increments
   * it, so FAILED is 1, INVALID_KEY 9 and INVALID_FILE_FORMAT 17. Inserting or reordering
   * constants renumbers all that follow.
   */
  EDRRETURNCODE_SUCCESS(0),
  EDRRETURNCODE_FAILED,
  EDRRETURNCODE_NOT_INITIALIZED,
  EDRRETURNCODE_INVALID_PARAMETER,
  EDRRETURNCODE_INVALID_IN_CURRENT_STATE,
  EDRRETURNCODE_AUDIO_DATA_DISCARDED,
  EDRRETURNCODE_NOT_IN_VALID_RANGE,
  EDRRETURNCODE_UNSUPPORTED_LANGUAGE,
  EDRRETURNCODE_INVALID_LANGUAGE_SETTINGS,
  EDRRETURNCODE_INVALID_KEY,
  EDRRETURNCODE_INVALID_VALUE,
  EDRRETURNCODE_INVALID_SETTING,
  EDRRETURNCODE_WORDSET_ALREADY_REGISTERED,
  EDRRETURNCODE_WORDSET_NOT_REGISTERED,
  EDRRETURNCODE_WORSETS_ALREADY_BUILT,
  EDRRETURNCODE_COULD_NOT_OPEN_FILE,
  EDRRETURNCODE_COULD_NOT_OPEN_FILE_WRITE,
  EDRRETURNCODE_INVALID_FILE_FORMAT;

  private final int	javaValue;
  private EDRReturnCode()
  {
    javaValue = EDRReturnCodeCounter.nextValue++;
  }
  private EDRReturnCode(int javaValue)
  {
    this.javaValue	= javaValue;
    EDRReturnCodeCounter.nextValue = javaValue+1;
  }

  private int getIntValue()
  {
    return this.javaValue;
  }

  public static EDRReturnCode intToEnum(int i)
  {
    // Linear scan over the 18 constants in declaration order.
    for (EDRReturnCode v : EDRReturnCode.class.getEnumConstants())
    {
      if (v.getIntValue() == i)
      {
        return v;
      }
    }
    throw new IllegalArgumentException("Undefined enumeration value in "+EDRReturnCode.class+" for integer '"+i+"'.");
  }

  public final int enumToInt()
  {
    return this.javaValue;
  }
}
