/*
 * Does for the ViewExtractorServiceStub side what VineServiceCallback does, posting through
 * VineService.sendMessage. Code 103 carries a ViewExtractorListener and 104 a key code in the int
 * argument, and feedback uses its own feedback code as the message code.
 */
package com.motorola.voice;

import android.os.Bundle;

/**
 * Implementation of ViewExtractorServiceStub
 *
 *
 */
class VineServiceDmCallback extends ViewExtractorServiceStub {

  final VineService service;

  VineServiceDmCallback(final VineService service) {
    super();
    this.service = service;
  }

  @Override
  public void setListener(final ViewExtractorListener listener) {
    service.sendMessage(103, 0, listener,
                        null);
  }

  @Override
  public void onFeedback(final Bundle bundle) {
    if (bundle != null) {
      service.sendMessage(bundle.getInt("VINE_SVC_FEEDBACK_TYPE"), 0,
                          null, bundle);
    }
  }

  @Override
  public void performKeyCode(final int keyCode) {
    // The key code travels as the int argument, which VineServiceHandler reads from msg.arg1 and
    // passes to performAction.
    service.sendMessage(104, keyCode, null,
                        null);
  }
}
