/*
 * Next implicit EDRLogLevel value, kept outside the enum because enum constructors may not use the
 * enum's own static fields.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

final class EDRLogLevelCounter
{
  static int nextValue;
}
