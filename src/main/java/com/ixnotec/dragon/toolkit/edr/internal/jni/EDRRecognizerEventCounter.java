/*
 * Next implicit EDRRecognizerEvent value, outside the enum because its constructors may not read
 * its own static fields.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

final class EDRRecognizerEventCounter
{
  static int nextValue;
}
