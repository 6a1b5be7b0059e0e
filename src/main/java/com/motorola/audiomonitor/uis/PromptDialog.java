package com.motorola.audiomonitor.uis;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.actions.utils.StateCallback;
import com.motorola.audiomonitor.actions.utils.ValueSupplier;
import com.motorola.audiomonitor.actions.utils.VoiceTrigger;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;

/**
 * The on-screen side of a voice prompt. While the prompt is shown the session screen takes the
 * user's answer by touch (yes, call, a contact) and passes it to the prompter's callback; a timer
 * fills the progress circle over the prompt's timeout. The prompt takes no audio of its own.
 */
public class PromptDialog implements VoiceTrigger {
    static final String logTag = "AMonitor." + PromptDialog.class.getSimpleName();

    final Context context;
    final VoiceCommand command;
    /** Several matches are offered: the user touches one. */
    final boolean multipleMatches;
    /** The command's matches are shown while the prompt is. */
    final boolean showResult;
    long timeoutMillis;
    /** When the timer started; -1 while it is stopped. */
    long timerStart = -1;
    Handler handler;
    private StateCallback callback;
    private boolean userResponded;
    private final Runnable timerTask = new PromptTimerTask(this);

    public PromptDialog(Context context, VoiceCommand command, long timeoutMillis) {
        this(context, command, timeoutMillis, false, false);
    }

    public PromptDialog(Context context, VoiceCommand command, long timeoutMillis,
            boolean multipleMatches, boolean showResult) {
        this.context = context;
        this.command = command;
        this.timeoutMillis = timeoutMillis;
        this.multipleMatches = multipleMatches;
        this.showResult = showResult;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setValueSupplier(ValueSupplier currentValueSupplier) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean verify(ProtectedByteBuffer streamData) {
        return false;
    }

    /**
     * Shows the prompt: a touch on a contact when several match, "call" for one contact, yes or
     * no otherwise. A timer still running from the previous prompt goes on.
     */
    @Override
    public void show() {
        List actions = (command != null) ? command.getActions() : null;
        int state = multipleMatches ? 9 : (actions != null && actions.size() == 1) ? 8 : 0;
        SpeakNowAdapter adapter = SpeakNowAdapter.getInstance();
        if (adapter != null) {
            adapter.showPrompt(this, state, showResult);
        }
        if (timeoutMillis > 0 && timerStart < 0) {
            timerStart = SystemClock.uptimeMillis();
            handler.post(timerTask);
        }
    }

    /**
     * Hides the prompt: touches no longer answer it.
     */
    @Override
    public void hide() {
        cancelTimer();
        SpeakNowAdapter adapter = SpeakNowAdapter.getInstance();
        if (adapter != null) {
            adapter.hidePrompt(this);
        }
    }

    /**
     * The prompt has been spoken; it still takes an answer by touch.
     */
    @Override
    public void stop() {
    }

    @Override
    public void release() {
        hide();
    }

    public void cancelTimer() {
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        timerStart = -1;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * True once the user answered by touch.
     */
    public boolean isUserResponded() {
        return userResponded;
    }

    /**
     * Shows an item the prompt is speaking about (a notification) on the screen.
     */
    public void sendPayload(Object value) {
        SpeakNowAdapter adapter = SpeakNowAdapter.getInstance();
        if (adapter != null) {
            adapter.postValue(value, command);
        }
    }

    void respond(boolean accepted) {
        if (EulaManager.enabled) {
            Log.d(logTag, "user response " + accepted);
        }
        userResponded = true;
        cancelTimer();
        if (callback != null) {
            callback.onResult(accepted);
        }
    }
}
