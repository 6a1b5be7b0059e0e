package com.motorola.audiomonitor.uis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.AudioListener;
import com.motorola.audiomonitor.ControlListener;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Links the recognition session to the screen showing it (AOVActivity, or a talk-to-me screen).
 * The session side calls in from its own thread; every change is posted to the main thread as a
 * small task. The screen attaches itself with registerReceiver and answers the waiting prompt with
 * finishResponse, or ends the session with respondNow.
 */
public class SpeakNowAdapter extends BroadcastReceiver implements ControlListener, AudioListener {
    static final String logTag = "AMonitor." + SpeakNowAdapter.class.getSimpleName();

    /** The session screen; ActivityLaunchTask starts it while no screen is attached. */
    static Intent launchIntent;
    /** Told of a user cancel (onReady) and of a screen that cannot start (onError). */
    static final List<ActionListener> instances = new CopyOnWriteArrayList<ActionListener>();
    private static SpeakNowAdapter instance;
    private static int lastSessionId = 0;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The attached screen; set only while this receiver is registered. */
    MonitorCallback callback;
    /** Set once the prompt state was shown; cleared when the next screen is launched. */
    boolean paused;
    /** Run once when the next session screen is launched. */
    final List<CompletionCallback> listeners = new CopyOnWriteArrayList<CompletionCallback>();
    /** The prompt that takes the answer given on the screen. */
    volatile PromptDialog prompt;
    private volatile int sessionId = -1;
    private long deadlineStart;
    private long deadlineMs;

    private SpeakNowAdapter(Context context) {
        this.context = context;
    }

    public static synchronized SpeakNowAdapter init(Context context, ActionListener listener) {
        if (instance == null) {
            instance = new SpeakNowAdapter(context.getApplicationContext());
            launchIntent = new Intent(instance.context, AOVActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (!instances.contains(listener)) {
            instances.add(listener);
        }
        return instance;
    }

    public static synchronized SpeakNowAdapter getInstance() {
        return instance;
    }

    /**
     * The last listener to leave ends the adapter and detaches its screen.
     */
    public void release(ActionListener listener) {
        synchronized (SpeakNowAdapter.class) {
            instances.remove(listener);
            if (instances.isEmpty() && instance == this) {
                instance = null;
                dismiss();
            }
        }
    }

    /**
     * Attaches a screen to the session and returns its session id, or -1 when no session runs. A
     * screen attached before is finished.
     */
    public static int registerReceiver(MonitorCallback screen) {
        SpeakNowAdapter adapter = getInstance();
        if (adapter == null) {
            return -1;
        }
        synchronized (adapter) {
            if (adapter.callback == null) {
                adapter.context.registerReceiver(adapter, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            } else if (adapter.callback != screen) {
                adapter.callback.onFinish();
            }
            adapter.callback = screen;
            adapter.sessionId = ++lastSessionId;
            return adapter.sessionId;
        }
    }

    /**
     * The screen going off ends the session as a user cancel.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        respondNow(false);
    }

    /**
     * Answers the waiting prompt with the user's touch.
     */
    public static void finishResponse(boolean accepted) {
        SpeakNowAdapter adapter = getInstance();
        PromptDialog dialog = (adapter != null) ? adapter.prompt : null;
        if (EulaManager.enabled) {
            Log.d(logTag, "finishResponse " + accepted + " prompt=" + dialog);
        }
        if (dialog != null) {
            dialog.respond(accepted);
        }
    }

    /**
     * Answers the waiting prompt; a refusal also cancels the session and closes its screen.
     */
    public static void respondNow(boolean accepted) {
        SpeakNowAdapter adapter = getInstance();
        if (adapter != null) {
            finishResponse(accepted);
            if (!accepted) {
                adapter.handler.post(new NotifyListenersReadyTask(adapter));
                adapter.dismiss();
            }
        }
    }

    /**
     * As respondNow, but only while the given session is still the current one.
     */
    public static void respondIfCurrent(boolean accepted, int id) {
        SpeakNowAdapter adapter = getInstance();
        if (adapter != null && id >= 0 && id == adapter.sessionId) {
            respondNow(accepted);
        }
    }

    /**
     * The callback runs when the next session screen is launched. False when no session runs.
     */
    public static boolean addListener(CompletionCallback listener) {
        SpeakNowAdapter adapter = getInstance();
        return adapter != null && adapter.listeners.add(listener);
    }

    /**
     * Shows the prompt's state on the screen, with the command's matches when asked to, and
     * routes the screen's answer to the prompt.
     */
    void showPrompt(PromptDialog dialog, int state, boolean showResult) {
        prompt = dialog;
        if (showResult) {
            handler.post(new ResultDeliveryTask(this, dialog.command));
        }
        handler.post(new AovStateTask(this, state));
    }

    void hidePrompt(PromptDialog dialog) {
        if (prompt == dialog) {
            prompt = null;
        }
    }

    void postValue(Object value, VoiceCommand command) {
        handler.post(new ValueResultDeliveryTask(this, value, command));
    }

    /**
     * Runs on the prompt's handler, the main thread.
     */
    static void showProgress(int percent) {
        SpeakNowAdapter adapter = getInstance();
        if (adapter != null && adapter.callback instanceof AOVActivity) {
            ((AOVActivity) adapter.callback).setMicProgress(percent);
        }
    }

    public void postNoiseLevel(int level) {
        handler.post(new NoiseLevelTask(this, level));
    }

    /**
     * Ends the session on screen: the screen is detached and finished.
     */
    public void dismiss() {
        sessionId = -1;
        prompt = null;
        handler.post(new ReceiverUnregisterTask(this));
    }

    /**
     * A new session starts: the screen is launched unless one is attached.
     */
    public void reset() {
        handler.post(new ActivityLaunchTask(this));
    }

    /**
     * The session stops listening for a command (a prompt or the action goes on).
     */
    public void notifyShown() {
        handler.post(new PromptTimeoutTask(this));
    }

    /**
     * The prompt tone is about to play: no level or state is shown until postDeadline.
     */
    public void resetDeadline() {
        handler.post(new TimeoutResetTask(this));
    }

    /**
     * Listening starts once the tone's delay has passed.
     */
    public void postDeadline(long delayMs) {
        handler.post(new TimeoutTask(this, delayMs));
        handler.postDelayed(new AovStateTask(this, 4), delayMs);
    }

    /**
     * The user started speaking.
     */
    public void showListening() {
        handler.post(new AovStateTask(this, 4));
    }

    /**
     * The recording stopped.
     */
    @Override
    public void onControl() {
        handler.post(new PromptTimeoutTask(this));
    }

    /**
     * The recorded audio drives the mic level on screen.
     */
    @Override
    public boolean onAudio(ProtectedByteBuffer buffer) {
        handler.post(new AmplitudeReportTask(this, buffer));
        return true;
    }

    /**
     * The deadline passes delayMs from now.
     */
    void setDeadline(long delayMs) {
        deadlineStart = SystemClock.uptimeMillis();
        deadlineMs = delayMs;
    }

    boolean isDeadlineActive() {
        return SystemClock.uptimeMillis() - deadlineStart < deadlineMs;
    }
}
