/*
 * Log levels as an enum with the fixed integers 1 to 6; enumToInt gives the integer and intToEnum
 * finds the level for one.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

public enum EDRLogLevel {
  EDRLOGLEVEL_FATAL(1),
  EDRLOGLEVEL_ERROR(2),
  EDRLOGLEVEL_WARNING(3),
  EDRLOGLEVEL_INFO(4),
  EDRLOGLEVEL_DEBUG(5),
  EDRLOGLEVEL_TRACE(6);

  private final int	javaValue;
  private EDRLogLevel()
  {
    javaValue = EDRLogLevelCounter.nextValue++;
  }
  private EDRLogLevel(int javaValue)
  {
    this.javaValue	= javaValue;
    // Each explicit value also advances the shared counter, so a constant added after TRACE
    // without a value would get 7.
    EDRLogLevelCounter.nextValue = javaValue+1;
  }

  private int getIntValue()
  {
    return this.javaValue;
  }

  public static EDRLogLevel intToEnum(int i)
  {
    for (EDRLogLevel v : EDRLogLevel.class.getEnumConstants())
    {
      if (v.getIntValue() == i)
      {
        return v;
      }
    }
    // Any integer outside 1 to 6, such as 0, ends here.
    throw new IllegalArgumentException("Undefined enumeration value in "+EDRLogLevel.class+" for integer '"+i+"'.");
  }

  public final int enumToInt()
  {
    return this.javaValue;
  }
}
