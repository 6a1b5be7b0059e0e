/*
 * On each animator frame, grows the mic's shadow and background views from the latest peak level,
 * then lets them shrink back. peakLevel is shared with the fragment: it is read here and reset to
 * 0, so each frame only reacts to peaks recorded since the last one.
 */
package com.motorola.audiomonitor.uis;

import android.animation.TimeAnimator;

// Pulsates the shadow and icon background sizes based on the peak level;
// the scaling values come from AOVMicFragment's static arrays.
class PulseAnimationListener implements TimeAnimator.TimeListener {

  final AOVMicFragment fragment;

  PulseAnimationListener(AOVMicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
    // Takes the first index whose threshold the peak exceeds and whose size is larger than the
    // current levelTwo, so this loop only ever raises levelTwo.
    for (int index = 0; index < AOVMicFragment.durationsMs.length; index++) {
      if (fragment.peakLevel > AOVMicFragment.durationsMs[index]
          && fragment.levelTwo < AOVMicFragment.sizes[index]) {
        fragment.levelTwo = AOVMicFragment.sizes[index];
        fragment.levelOne = AOVMicFragment.radii[index];
        break;
      }
    }

    int sizeBackground = fragment.levelFour + fragment.levelOne;
    int sizeShadow = fragment.levelFour + fragment.levelTwo;
    // Layout params are written back only when the size has changed, which avoids a relayout on
    // steady frames.
    if (fragment.originalLayoutParams != null && fragment.micReactive != null) {
      if (fragment.originalLayoutParams.height != sizeBackground) {
        fragment.originalLayoutParams.height = sizeBackground;
        fragment.originalLayoutParams.width = sizeBackground;
        fragment.micReactive.setLayoutParams(fragment.originalLayoutParams);
        fragment.micReactive.invalidate();
      }
    }
    if (fragment.savedLayoutParams != null && fragment.micShadow != null) {
      if (fragment.savedLayoutParams.height != sizeShadow) {
        fragment.savedLayoutParams.height = sizeShadow;
        fragment.savedLayoutParams.width = sizeShadow;
        fragment.micShadow.setLayoutParams(fragment.savedLayoutParams);
        fragment.micShadow.invalidate();
      }
    }
    // gradually lower the size
    fragment.levelTwo -= 1;
    fragment.levelOne -= 3; // faster fade out for background
    // For example, a levelOne of 2 minus 3 gives -1, which is clamped to 0, so the background
    // settles at the icon size levelFour.
    if (fragment.levelOne < 0) {
      fragment.levelOne = 0;
    }
    if (fragment.levelTwo < 0) {
      fragment.levelTwo = 0;
    }
    fragment.peakLevel = 0;
  }
}
