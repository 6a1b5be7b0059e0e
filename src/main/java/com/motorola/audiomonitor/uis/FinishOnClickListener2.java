/*
 * Click handler that calls SpeakNowAdapter.finishResponse with true, then finishes the activity
 * hosting the fragment.
 */
package com.motorola.audiomonitor.uis;

import android.view.View;

class FinishOnClickListener2 implements View.OnClickListener {
    final CallActionFragment fragment;

    FinishOnClickListener2(CallActionFragment callActionFragment) {
        this.fragment = callActionFragment;
    }

    @Override
    public void onClick(View v) {
        SpeakNowAdapter.finishResponse(true);
        this.fragment.getActivity().finish();
    }
}
