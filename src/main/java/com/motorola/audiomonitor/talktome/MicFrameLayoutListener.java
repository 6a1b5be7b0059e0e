/*
 * Keeps the two mic rings sized to the voice icon: whenever the mic frame's measured height
 * changes, it caches both rings' layout params in the fragment, takes the icon's height as the
 * base size and grows each ring to base plus 5. ReactiveAnimationListener later resizes the rings
 * from these same shared fields.
 */
package com.motorola.audiomonitor.talktome;

import android.view.View;

class MicFrameLayoutListener implements View.OnLayoutChangeListener {
    final RecordIndicatorFragment owner;

    MicFrameLayoutListener(RecordIndicatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = owner.micFrame.getMeasuredHeight();
        // The params are fetched again on every layout pass, so the animator tick always works on
        // the rings' current layout params objects.
        owner.shadowParams = owner.micShadow.getLayoutParams();
        owner.reactiveParams = owner.micReactive.getLayoutParams();
        // Layout passes that leave the frame height unchanged keep the current offsets, so a
        // running pulse is not reset.
        if (height != owner.lastFrameHeight) {
            owner.lastFrameHeight = height;
            owner.baseSize = owner.voiceIcon.getMeasuredHeight();
            owner.shadowOffset = 5;
            owner.reactiveOffset = 5;
            owner.shadowParams.height = owner.shadowParams.width = owner.baseSize + owner.shadowOffset;
            owner.reactiveParams.height = owner.reactiveParams.width = owner.baseSize + owner.reactiveOffset;
            owner.micShadow.invalidate();
            owner.micReactive.invalidate();
        }
    }
}
