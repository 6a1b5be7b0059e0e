/*
 * Next implicit EDRReturnCode value, held here because enum constructors may not touch the enum's
 * static fields.
 */
package com.ixnotec.dragon.toolkit.edr.internal.jni;

final class EDRReturnCodeCounter
{
  static int nextValue;
}
