/*
 * Runs on every tick of the fragment's TimeAnimator, turning the shared offsets into ring sizes
 * and then letting the offsets shrink, so each level pushed by updateLevel shows as a pulse that
 * fades out.
 */
package com.motorola.audiomonitor.talktome;

import android.animation.TimeAnimator;

class ReactiveAnimationListener implements TimeAnimator.TimeListener {
    final RecordIndicatorFragment owner;

    ReactiveAnimationListener(RecordIndicatorFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onTimeUpdate(TimeAnimator animator, long totalTime, long deltaTime) {
        // Resize the rings to the current offsets, then let the offsets decay toward zero
        int reactivePixels = owner.baseSize + owner.reactiveOffset;
        int shadowPixels = owner.baseSize + owner.shadowOffset;
        // The null checks cover ticks before the first layout pass and after onDestroyView clears
        // the views; layout params are reapplied only when the size really changed.
        if (owner.reactiveParams != null && owner.micReactive != null && owner.reactiveParams.height != reactivePixels) {
            owner.reactiveParams.height = reactivePixels;
            owner.reactiveParams.width = reactivePixels;
            owner.micReactive.setLayoutParams(owner.reactiveParams);
            owner.micReactive.invalidate();
        }
        if (owner.shadowParams != null && owner.micShadow != null && owner.shadowParams.height != shadowPixels) {
            owner.shadowParams.height = shadowPixels;
            owner.shadowParams.width = shadowPixels ;
            owner.micShadow.setLayoutParams(owner.shadowParams);
            owner.micShadow.invalidate();
        }
        // The reactive ring decays twice as fast as the shadow: after updateLevel sets 130/100,
        // the reactive offset reaches zero in 25 ticks and the shadow in 65.
        owner.shadowOffset -= 2;
        owner.reactiveOffset -= 4;
        if(owner.reactiveOffset < 0) owner.reactiveOffset = 0;
        if (owner.shadowOffset < 0) owner.shadowOffset = 0;
    }
}
