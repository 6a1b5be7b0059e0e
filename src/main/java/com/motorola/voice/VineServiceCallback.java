/*
 * Turns each VineServiceStub call into a VineService.sendMessage call. Code 101 carries a new
 * listener and 102 carries a command bundle, while feedback uses its own feedback code as the
 * message code.
 */
package com.motorola.voice;

import android.os.Bundle;

/**
 * Implementation of VineServiceStub
 *
 *
 */
class VineServiceCallback extends VineServiceStub {

  final VineService service;

  VineServiceCallback(final VineService service) {
    super();
    this.service = service;
  }

  @Override
  public void setListener(final VineListener listener) {
    service.sendMessage(101,
                        0, listener, null);
  }

  @Override
  public void onFeedback(final Bundle bundle) {
    if (bundle != null) {
      // A null bundle is dropped. A bundle without VINE_SVC_FEEDBACK_TYPE posts code 0, since
      // Bundle.getInt returns 0 for a missing key.
      service.sendMessage(bundle.getInt("VINE_SVC_FEEDBACK_TYPE"),
                          0, null, bundle);
    }
  }

  @Override
  public void execute(final Bundle bundle) {
    service.sendMessage(102,
                        0, null, bundle);
  }
}
