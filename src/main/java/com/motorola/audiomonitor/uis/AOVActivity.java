package com.motorola.audiomonitor.uis;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import app.voice.actions.CommandResult;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.List;

/**
 * The speak-now session screen, shown over the keyguard: the mic with its level and state, a
 * status line, and the result of the command (contact matches, the contact to call, a
 * notification). It is the screen SpeakNowAdapter reports the session to.
 */
public class AOVActivity extends ActivityWithGaTracker implements MonitorCallback {
    static final String logTag = "AMonitor." + AOVActivity.class.getSimpleName();

    final Handler handler = new Handler(new AOVHandlerCallback(this));
    AOVMicFragment stateView;
    AOVSpeakNowStatusFragment messageView;
    AOVSpeakNowStatusFragment hintView;
    Dialog pendingDialog;
    private Fragment resultFragment;
    private int sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.aov_speaknow_view);

        FragmentManager fragmentManager = getFragmentManager();
        stateView = (AOVMicFragment) fragmentManager.findFragmentById(R.id.aov_mic_fragment);
        messageView = (AOVSpeakNowStatusFragment) fragmentManager.findFragmentById(R.id.aov_status_fragment);
        hintView = messageView;
        hintView.setListener(new AovTapCallback(this));

        sessionId = SpeakNowAdapter.registerReceiver(this);
        if (sessionId < 0) {
            finish();
        }
    }

    /**
     * Leaving the screen cancels its session.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SpeakNowAdapter.respondIfCurrent(false, sessionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeakNowAdapter.respondIfCurrent(false, sessionId);
    }

    /**
     * Moves the mic to a new state on the UI thread.
     */
    void updateState(int state) {
        handler.obtainMessage(0, state, 0).sendToTarget();
    }

    /**
     * The greetings shown under the mic.
     */
    int getHints() {
        return R.array.array_greeting;
    }

    void setMicProgress(int percent) {
        stateView.setProgress(percent);
    }

    @Override
    public void onFinish() {
        finish();
        TransitionAnimator.applyTransition(this, TransitionType.NO_ANIM);
    }

    @Override
    public void onLevel(int level) {
        stateView.updatePeakLevel(level);
    }

    /**
     * A notification is shown as a card; several contacts as a list to touch; one contact as the
     * call to confirm.
     */
    @Override
    public void onResult(CommandResult result) {
        Object data = result.getData();
        List actions = result.getActions();
        if (data instanceof NotificationItem) {
            if (!(resultFragment instanceof NotificationFragment)) {
                showResultFragment(new NotificationFragment());
            }
            NotificationFragment card = (NotificationFragment) resultFragment;
            card.setNotification((NotificationItem) data);
            card.showDetails();
        } else if (actions != null && !actions.isEmpty() && actions.get(0) instanceof NumberedContact) {
            if (actions.size() > 1) {
                ContactMatchesFragment matches = new ContactMatchesFragment();
                matches.setMatches(result);
                showResultFragment(matches);
            } else {
                CallActionFragment call = new CallActionFragment();
                call.setContact((NumberedContact) actions.get(0));
                showResultFragment(call);
            }
        }
    }

    private void showResultFragment(Fragment fragment) {
        resultFragment = fragment;
        getFragmentManager().beginTransaction().replace(R.id.aov_result_frame, fragment).commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * 5: the prompt tone plays, the mic is off. 3: the session stopped listening and works on the
     * command.
     */
    @Override
    public void onStateChanged(int state) {
        if (EulaManager.enabled) {
            Log.d(logTag, "onStateChanged " + state);
        }
        if (state == 5) {
            updateState(10);
        } else if (state == 3) {
            updateState(2);
        }
    }

    /**
     * The speech detector's stage colour (live test).
     */
    @Override
    public void onTimeout(int color) {
        stateView.setSpeakerBackground(color);
    }
}
