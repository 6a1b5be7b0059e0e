/*
 * Switches the progress icon of AOVMicFragment between the pressed and normal warning drawables.
 * The pressed pair is set on touch down, and the normal pair returns on release or on a drag
 * outside the view. Returning false keeps click handling active.
 */
package com.motorola.audiomonitor.uis;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.audiomonitor.R;

class WarningTouchListener implements View.OnTouchListener {

  private Rect bounds;
  final AOVMicFragment fragment;

  WarningTouchListener(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Bounds use the view's own coordinates, so a drag to x = -1 or to x = width already counts as
    // outside.
    bounds = new Rect(0, 0, v.getWidth(), v.getHeight());
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      fragment.progressCancel.setImageResource(R.drawable.ic_vc_warning_pressed);
      fragment.progressCircle.setImageResource(R.drawable.vc_circle_pressed);
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || (event.getAction() == MotionEvent.ACTION_MOVE && !bounds.contains(
            (int) event.getX(), (int) event.getY()))) {
      fragment.progressCancel.setImageResource(R.drawable.moto_ic_vc_warning);
      fragment.progressCircle.setImageResource(R.drawable.moto_vc_circle);
    }
    return false;
  }
}
