package com.motorola.audiomonitor.uis;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.audiomonitor.R;

import java.util.ArrayList;

/**
 * Handler for touches on the cancel button/icon.
 *
 */
class CancelTouchListener implements View.OnTouchListener {

  private Rect hitRect;
  final AOVVineActivity activity;

  CancelTouchListener(AOVVineActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The bounds are rebuilt from the view's current size on every touch event, in the view's own
    // coordinates like the touch.
    hitRect = new Rect(0, 0, view.getWidth(), view.getHeight());
    // Down shows the pressed artwork; up, or a move leaving the rect, restores the normal artwork.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // show the pressed state
      activity.cancelIcon.setImageResource(R.drawable.ic_vc_cancel_pressed);
      activity.circleIcon.setImageResource(R.drawable.vc_circle_pressed);
    } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
        (event.getAction() == MotionEvent.ACTION_MOVE && !hitRect.contains((int) event.getX(), (int) event.getY()))) {
            // reset the views
          activity.cancelIcon.setImageResource(R.drawable.moto_ic_vc_cancel);
          activity.circleIcon.setImageResource(R.drawable.moto_vc_circle);
    }
    // Runs for every touch event, after any icon update above, with the single result "cancel".
    ArrayList results = new ArrayList();
    results.add("cancel");
    activity.onResults(results);
    activity.finish();
    // Returning false leaves the touch unconsumed.
    return false;
  }
}
