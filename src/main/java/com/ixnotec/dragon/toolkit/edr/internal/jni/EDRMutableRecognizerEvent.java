package com.ixnotec.dragon.toolkit.edr.internal.jni;

/**
 * Out-parameter that the native side fills with an event type.
 */
public class EDRMutableRecognizerEvent {
  private EDRRecognizerEvent value;

  public EDRRecognizerEvent getValue()
  {
    return value;
  }

  public void setValue(int _value)
  {
    value = EDRRecognizerEvent.intToEnum(_value);
  }
}
