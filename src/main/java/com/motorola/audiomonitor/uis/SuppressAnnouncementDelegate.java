/*
 * Drops view-selected accessibility events for its host and passes every other event type to the
 * default handling, so selection changes are not announced.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class SuppressAnnouncementDelegate extends View.AccessibilityDelegate {

  final AOVMicFragment fragment;

  SuppressAnnouncementDelegate(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void sendAccessibilityEvent(View host, int eventType) {
    if (eventType != AccessibilityEvent.TYPE_VIEW_SELECTED) {
      super.sendAccessibilityEvent(host, eventType);
    }
  }
}
