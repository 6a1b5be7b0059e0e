/*
 * Swaps the cancel icon and circle drawables of AOVMicFragment as a touch goes down, lifts, or
 * drags outside the touched view. Returning false leaves the event to the view's other handlers,
 * such as its click listener.
 */
package com.motorola.audiomonitor.uis;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.audiomonitor.R;

class CancelPressTouchListener implements View.OnTouchListener {

  private Rect bounds;
  final AOVMicFragment fragment;

  CancelPressTouchListener(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Bounds are rebuilt from the view's current size on every event, in the view's own
    // coordinates, so a MOVE at x = -3 or past the width counts as leaving the view.
    bounds = new Rect(0, 0, v.getWidth(), v.getHeight());
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      fragment.progressCancel.setImageResource(R.drawable.moto_ic_vc_cancel);
      fragment.progressCircle.setImageResource(R.drawable.vc_circle_pressed);
    } else if (event.getAction() == MotionEvent.ACTION_UP ||
        (event.getAction() == MotionEvent.ACTION_MOVE && !bounds.contains(
            (int) event.getX(), (int) event.getY()))) {
      fragment.progressCancel.setImageResource(R.drawable.ic_vc_cancel_pressed);
      fragment.progressCircle.setImageResource(R.drawable.moto_vc_circle);
    }
    return false;
  }
}
