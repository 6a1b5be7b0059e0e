package com.motorola.audiomonitor.uis;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptTimerThread;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;

/**
 * Shows an error of the session (extra "message", or the generic recognizer error) for five
 * seconds on a progress bar, then closes. The countdown pauses while the error prompt is heard.
 */
public class AOVErrorActivity extends ActivityWithGaTracker {
    static final String logTag = "AMonitor." + AOVErrorActivity.class.getSimpleName();

    long remainingMs = 5000L;
    CountDownTimer countDownTimer;
    ProgressBar progressView;
    private PromptTimerThread playbackMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.aov_error_view);

        String message = getIntent().getStringExtra("message");
        TextView messageView = (TextView) findViewById(R.id.aov_error_message);
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setText(R.string.prompt_recognizer_generic_error);
        }
        progressView = (ProgressBar) findViewById(R.id.aov_error_progress);

        startCountdown(remainingMs);
        playbackMonitor = new PromptTimerThread(this, new ErrorCallbackListener(this));
    }

    @Override
    protected void onDestroy() {
        playbackMonitor.cancel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs the countdown over the time left, with a tick every 100 ms.
     */
    void startCountdown(long ms) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ErrorCountDownTimer(this, ms, 100);
        countDownTimer.start();
    }
}
