/*
 * On each layout pass, captures the layout params of the mic shadow and reactive views. When the
 * frame height changes, it resets both views to the icon height plus a small margin.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class LayoutChangeListener implements View.OnLayoutChangeListener {

  final AOVMicFragment fragment;

  LayoutChangeListener(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom,
      int oldLeft, int oldTop, int oldRight, int oldBottom) {
    int height = fragment.micFrame.getMeasuredHeight();
    fragment.savedLayoutParams = fragment.micShadow.getLayoutParams();
    fragment.originalLayoutParams = fragment.micReactive.getLayoutParams();
    // levelThree holds the last frame height, so the resize only runs when that height changes.
    // For example, an icon height of 100 gives both views a size of 105 by 105.
    if (height != fragment.levelThree) {
      fragment.levelThree = height;
      fragment.levelFour = fragment.micIcon.getMeasuredHeight();
      fragment.levelTwo = 5;
      fragment.levelOne = 5;
      fragment.savedLayoutParams.height =
          fragment.savedLayoutParams.width =
          fragment.levelFour + fragment.levelTwo;
      fragment.originalLayoutParams.height =
          fragment.originalLayoutParams.width =
          fragment.levelFour + fragment.levelOne;
      fragment.micShadow.invalidate();
      fragment.micReactive.invalidate();
    }
  }
}
