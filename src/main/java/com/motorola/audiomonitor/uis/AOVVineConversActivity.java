/*
 * A conversation variant that keeps the parent's layout but hides its progress, contact, mic,
 * cancel and secondary-text views at creation. Partial results show the first hypothesis through
 * getNameView, and an empty partial counts as error 3. Final results pass through the parent, then
 * the first hypothesis or an empty string is dispatched to AskManager. The task then moves to the
 * back and the activity finishes with a cross-fade.
 */
package com.motorola.audiomonitor.uis;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.ArrayList;

import app.monitor.AskManager;
import app.monitor.Utterance;

public class AOVVineConversActivity extends AOVVineActivity {

    private static final String logTag3 = ("AMonitor." + AOVVineConversActivity.class
            .getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.progress_frame).setVisibility(View.INVISIBLE);
        findViewById(R.id.fl_contact_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.progress_frame).setVisibility(View.INVISIBLE);
        findViewById(R.id.mic_frame).setVisibility(View.INVISIBLE);
        findViewById(R.id.cancel_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.secondary_text).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResults(ArrayList resultsBuffer) {
        super.onResults(resultsBuffer);
        String bestMatch = null;
        if (resultsBuffer != null && !resultsBuffer.isEmpty()) {
            bestMatch = (String) resultsBuffer.get(0);
        } else {
            bestMatch = "";
        }

        AskManager.getInstance().dispatch(new Utterance(bestMatch));

        moveTaskToBack(true);
        AOVVineConversActivity.this.finish();
        // Applied after finish so the cross-fade replaces the default exit animation.
        TransitionAnimator.applyTransition(this, TransitionType.CROSS_FADE);
    }

    @Override
    public void onPartialResults(ArrayList textBuffer) {
        String bestMatch;
        if (textBuffer != null && !textBuffer.isEmpty()) {
            bestMatch = (String) textBuffer.get(0);
            Log.e(logTag3, "onPartialResults ::" + bestMatch);
            // The leading "" turns the element into a String before it is set on the view.
            getNameView().setText("" + bestMatch);
        } else {
            onError(3);
        }
    }

    @Override
    public void onError(int error) {
        // Delegates unchanged: listening restarts and the alternate listening state is shown.
        super.onError(error);
    }
}
