/*
 * Drives voice PIN entry on the lock screen. Audio is fed into a digit-spotting recognizer, and
 * each spotted PIN is turned into key codes and sent through a helper service, after a home key.
 * Recognizer callbacks and all timed steps run as runnables on the handler given to setHandler, so
 * it must be set before scheduleSpotting, show, hide or startSpotting is called. The lock keeps
 * audio delivery in verify from overlapping with creation, start, stop or release of the spotter.
 * A 20-second timeout is armed on each start of spotting and is cleared by the next start or by a
 * user action.
 */
package com.motorola.audiomonitor.uis;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.StateCallback;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.ValueSupplier;
import com.motorola.audiomonitor.actions.utils.VoiceTrigger;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TextStyle;

import java.util.List;
import java.util.Locale;

public class PinUnlockController implements VoiceTrigger, CompletionCallback {
    static final String LOG_TAG = "AMonitor." + PinUnlockController.class.getSimpleName();

    private static final String[] CAMERA_PACKAGES = {
            "com.motorola.camera",
    };

    boolean enabled = false;
    Handler handler;
    final Context context;
    StateCallback actionListener;

    /**
     * Number of PINs sent so far; DigitsSpottedRunnable stops sending digits once it reaches 3.
     */
    int spottedCount;
    /**
     * Last result passed to the action listener by onUserAction; it stays unchanged when no
     * listener is set.
     */
    boolean lastUserAction;

    /**
     * Monitor for spotter, rateProvider and cRate; every method that touches the spotter holds it.
     */
    private final Object lock = new Object();
    audio.recognition.AudioRecognizer spotter = null;
    private ValueSupplier rateProvider = null;
    /**
     * Rate the current spotter was built with; ensureSpotter compares it with the supplier's value
     * to decide whether to rebuild.
     */
    private int cRate = 0;

    final WindowManager windowManager;
    final LayoutParams layoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.TYPE_SYSTEM_ERROR,
            LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);

    final View view;
    final Runnable timeoutTask = new UserActionRunnable(this);
    final TextView promptView, messageView;
    PromptConfig callback;
    int minDigits;
    /**
     * Spotted strings are compared with this by exact equality, so it is lowercased once in the
     * constructor.
     */
    String cancelWord;
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(
            this);

    /**
     * Set after a PIN has been sent successfully.
     */
    boolean pinAccepted;
    /**
     * Read and used under the serviceConnection monitor in sendKeysWithDelay.
     */
    app.helper.ipc.IHelperService helperService;
    final ServiceConnection serviceConnection = new VoicePinServiceConnection(
            this);

    private final audio.recognition.ResultCallback digitListener = new DigitsSpottedListener(
            this);
    /**
     * Posted 20 s after each startSpotting and removed by startSpotting and onUserAction.
     */
    final Runnable spottingTimeout = new TimeoutRunnable2(this);

    public PinUnlockController(Context context, int rate) {
        this.context = context;
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) (this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        view = inflater.inflate(R.layout.notifdialog_unlock, null);

        // The window is anchored at the top-start corner and offset by the margin dimensions.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = this.context.getResources()
                .getDimensionPixelSize(R.dimen.d_startmargin);
        layoutParams.y = this.context.getResources()
                .getDimensionPixelSize(R.dimen.d_topmargin);

        promptView = (TextView) view.findViewById(R.id.option_prompt);
        // The link movement method lets the highlighted cancel span in the prompt receive taps; a
        // tap runs a CancelClickRunnable.
        promptView.setMovementMethod(new LinkTouchMovementMethod());

        String highLightedKey = this.context.getResources().getString(
                R.string.highlight_cancel);
        CharSequence htmlString = AovUtils.buildHighlightedTextFromResId(
                this.context, R.string.cancel_to_stop2, new String[] { highLightedKey },
                R.color.Active_Button, R.color.Active_Button,
                TextStyle.Normal, new CancelClickRunnable(this));
        promptView.setText(htmlString);

        messageView = (TextView) view.findViewById(R.id.message);

        // This default configuration stays until setCallback supplies one; isActive and
        // registerScreenReceiver read it.
        callback = new PromptConfigBuilder().build();
        cRate = rate;

        cancelWord = this.context.getResources()
                .getString(R.string.spotter_cancel).toLowerCase(Locale.getDefault());

        // rateProvider is still null here, so the spotter is created at the constructor's rate.
        ensureSpotter();
    }

    public void setCallback(PromptConfig callback) {
        this.callback = callback;
    }

    /**
     * When initial is false, spotting is stopped first and the retry tone plays; otherwise the
     * entry tone plays. The ToggleRunnable is posted 300 ms after the tone's returned duration, so
     * a 1200 ms tone gives a 1500 ms delay.
     */
    final void scheduleSpotting(boolean initial) {
        if (!initial) {
            stopSpotting();
        }
        long duration = TonePlayer.getInstance().play(
                initial ? R.string.voice_pin_entry
                        : R.string.voice_pin_retry);
        handler.postDelayed(new ToggleRunnable(this, initial),
                duration + 300);
    }

    @Override
    public void show() {
        handler.post(new ShowRunnable(this));
    }

    @Override
    public void hide() {
        handler.post(new StartRunnable(this));
    }

    @Override
    public boolean isActive() {
        // Reads the current PromptConfig, so the result changes after setCallback.
        return callback.enableVoicePin;
    }

    @Override
    public boolean verify(ProtectedByteBuffer samples) {
        // Holding the lock keeps the spotter from being released or replaced during the call.
        // Samples are dropped when there is no spotter, and the method always returns true.
        synchronized (lock) {
            if (spotter != null) {
                spotter.onAudio(samples);
            }
        }
        return true;
    }

    /**
     * Shows the generic unlock message, plays the max-failed tone and posts a RefreshRunnable 300
     * ms after the tone ends.
     */
    final void onPinFailed() {
        messageView.setText(R.string.notif_unlock_phone_generic);
        long duration = TonePlayer.getInstance().play(
                R.string.voice_pin_max_failed);
        handler.postDelayed(new RefreshRunnable(this), duration + 300);
    }

    final void ensureSpotter() {
        synchronized (lock) {
            // With no supplier set, the rate falls back to the last one, so the spotter is built
            // only once.
            int newRate = (rateProvider != null) ? rateProvider.getValue() : cRate;
            // Example: with cRate 16000 and the supplier now returning 8000, the old spotter is
            // released and a new one is built at 8000. An equal value reuses the existing spotter.
            if (spotter == null || newRate != cRate) {
                if (EulaManager.enabled) {
                    Log.d(LOG_TAG, "create new pin digit spotter cRate:" + cRate + " new:" + newRate);
                }
                cRate = newRate;
                if (spotter != null) {
                    spotter.release();
                }
                spotter = new audio.recognition.AudioRecognizer(cRate, digitListener,
                        recognizer.CommandType.PIN_DIGIT_SPOTTER);
            } else if (EulaManager.enabled) {
                Log.d(LOG_TAG, "re-use pin digit spotter cRate:" + cRate + " new:" + newRate);
            }
        }
    }

    /**
     * Only a shutdown releases the spotter; otherwise it is kept for ensureSpotter to reuse.
     */
    private void releaseSpotter(boolean shutdown) {
        synchronized (lock) {
            if (spotter != null && shutdown) {
                spotter.release();
                spotter = null;
            }
        }
    }

    final void startSpotting(boolean newStart) {
        if (EulaManager.enabled) Log.d(LOG_TAG, "startSpotting");
        // Clearing first keeps at most one timeout pending.
        handler.removeCallbacks(spottingTimeout);
        synchronized (lock) {
            if (spotter != null) {
                if (newStart) {
                    spotter.stop();
                }
                // The timeout is armed only when a spotter exists; with no spotter nothing starts
                // and nothing times out.
                handler.postDelayed(spottingTimeout, 20000);
                spotter.start();
            }
        }
    }

    void stopSpotting() {
        if (EulaManager.enabled) Log.d(LOG_TAG, "stopSpotting");
        synchronized (lock) {
            if (spotter != null) {
                spotter.stop();
            }
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setCallback(StateCallback listener) {
        actionListener = listener;
    }

    @Override
    public void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public void onComplete() {
        hide();
    }

    /**
     * Listens for user-present and screen-off, and also for configuration changes when the prompt
     * config is secure. Each call must be balanced by unregisterScreenReceiver, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    final void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter();
        if (callback.secure) {
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        }
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    final void unregisterScreenReceiver() {
        context.unregisterReceiver(screenReceiver);
    }

    /**
     * The pause after the home key is 100 ms, or 2000 ms when the front task's top activity
     * belongs to a listed camera package.
     */
    final void sendHomeKey() {
        long delay = 100;

        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = null;
        try {
            // Only the front task is asked for. A NullPointerException from the call is logged and
            // treated as no task info, which keeps the 100 ms delay.
            taskInfo = activityManager.getRunningTasks(1);
        } catch (NullPointerException ne) {
            Log.e(LOG_TAG, "ActivityManager getRunningTasks failed");
        }

        if (taskInfo != null) {
            check: {
                for (ActivityManager.RunningTaskInfo task : taskInfo) {
                    String packageName = task.topActivity.getPackageName();

                    for (String p : CAMERA_PACKAGES) {
                        if (p.equals(packageName)) {
                            // longer delay when the camera is in front
                            delay = 2000;
                            // The labeled break leaves both loops at the first match.
                            break check;
                        }
                    }
                }
            }
        }
        sendKeysWithDelay(new int[] { 3 /* KEYCODE_HOME */}, delay);
    }

    /**
     * Each key is followed by a 100 ms pause on the calling thread.
     */
    boolean sendKeys(int[] events) {
        return sendKeysWithDelay(events, 100);
    }

    /**
     * Sends each code as a one-element array through the helper service and sleeps delay ms after
     * each one, ignoring interrupts; five codes at 100 ms block for about 500 ms. It returns true
     * only if every call succeeded. A RemoteException stops the loop and returns false, and a null
     * helperService also gives false.
     */
    private boolean sendKeysWithDelay(int[] events, long delay) {
        boolean sent = false;
        synchronized (serviceConnection) {
            if (helperService != null) {
                try {
                    for (int event : events) {
                        helperService.sendSamples(new int[] { event });
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    }
                    sent = true;
                } catch (RemoteException e) {
                    if (EulaManager.enabled) Log.d(LOG_TAG, "HelperService.sendKeyEvents err=" + e);
                    sent = false;
                }
            } else if (EulaManager.enabled) {
                Log.d(LOG_TAG, "HelperService not ready : " + helperService);
                sent = false;
            }
        }
        return sent;
    }

    /**
     * Stops spotting and posts a VoicePinRetryRunnable one second later.
     */
    final void restartSpotting() {
        stopSpotting();
        handler.postDelayed(new VoicePinRetryRunnable(this), 1000);
    }

    /**
     * Returns null for null, empty or non-digit input and for input shorter than minDigits.
     * Otherwise it returns one key code per digit plus a trailing enter, e.g. "905" gives [16, 7,
     * 12, 66].
     */
    int[] parsePinToKeys(String digits) {
        int[] events = null;
        if (!TextUtils.isEmpty(digits) && TextUtils.isDigitsOnly(digits)
                && digits.length() >= minDigits) {
            events = new int[digits.length() + 1];
            int i = 0;
            // key down: digit 0-9, 7~16; enter = 66
            for (char c : digits.toCharArray()) {
                events[i++] = KeyEvent.KEYCODE_0 + Character.getNumericValue(c) - Character.getNumericValue('0');
            }
            events[i++] = KeyEvent.KEYCODE_ENTER;
        }
        return events;
    }

    /**
     * Cancels the spotting timeout, then, if a listener is set, waits 150 ms on the calling thread
     * before reporting. The cancel word reports false, and the timeout task reports true.
     */
    public void onUserAction(boolean userAction) {
        if (EulaManager.enabled) Log.d(LOG_TAG, "userAction : " + userAction);
        handler.removeCallbacks(spottingTimeout);
        if (actionListener != null) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
            }
            actionListener.onResult(userAction);
            lastUserAction = userAction;
        }
    }

    /**
     * hide is posted only once a handler has been set. The spotter is released only when
     * shutdownSpotter is true.
     */
    public void cleanUp(boolean shutdownSpotter) {
        if (EulaManager.enabled) Log.d(LOG_TAG, "cleanUp");

        if (handler != null) {
            hide();
        }
        releaseSpotter(shutdownSpotter);
    }

    @Override
    public void setValueSupplier(ValueSupplier rateProvider){
        // The new supplier is first consulted on the next ensureSpotter call, not here.
        synchronized (lock) {
            this.rateProvider = rateProvider;
        }
    }
}
