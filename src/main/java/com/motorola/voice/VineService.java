package com.motorola.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import app.monitor.FeedbackCode;
import app.monitor.InputType;

/**
 * Passes the command bundles of the conversation flows (app/monitor VoiceBridge) to the view
 * extractor, which acts on the screen of the target app, and passes its feedback back. Both sides
 * bind here; every call is turned into a message for VineServiceHandler.
 */
public class VineService extends Service {
    static final String TAG = "AMonitor." + VineService.class.getSimpleName();

    /** Action the view extractor binds with; any other intent gets the client binder. */
    static final String ACTION_VIEW_EXTRACTOR = "com.motorola.voice.VIEW_EXTRACTOR";

    /** The client's listener, set by message 101. */
    VineListener mainHandler;
    /** The view extractor's listener, set by message 103. */
    ViewExtractorListener clipboardManager;

    private final Handler handler = new VineServiceHandler(this);
    private final VineServiceStub vineBinder = new VineServiceCallback(this);
    private final ViewExtractorServiceStub extractorBinder = new VineServiceDmCallback(this);

    @Override
    public IBinder onBind(Intent intent) {
        return ACTION_VIEW_EXTRACTOR.equals(intent.getAction()) ? extractorBinder : vineBinder;
    }

    void sendMessage(int what, int arg1, Object obj, Bundle data) {
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Hands a client command to the view extractor. A predefined action named by its keyword gets
     * its key code first. Without an extractor the client is told there is no activity context.
     */
    void dispatchCommand(Bundle command) {
        if (clipboardManager == null) {
            Bundle b = new Bundle();
            b.putInt("VINE_SVC_FEEDBACK_TYPE", FeedbackCode.ACTIVITY_CONTEXT_IS_NULL.getCode());
            sendToVine(b);
            return;
        }
        if (command.getInt("DIALOG_MANAGER_INPUT_TYPE") == InputType.DM_INPUT_TYPE_PREDEFINED.getValue()
                && !command.containsKey("KEY_CODE")) {
            command.putInt("KEY_CODE",
                    KeywordKeyCodes.getKeyCode(command.getString("RESOURCE_CONTENT_VALUE")));
        }
        try {
            clipboardManager.onEvent(command);
        } catch (RemoteException e) {
            Log.e(TAG, "View extractor unreachable: " + e);
        }
    }

    /**
     * Runs a predefined action (a KeywordKeyCodes code) the given number of times.
     */
    void performAction(int keyCode, int repeat) {
        Bundle b = new Bundle();
        b.putInt("DIALOG_MANAGER_INPUT_TYPE", InputType.DM_INPUT_TYPE_PREDEFINED.getValue());
        b.putInt("KEY_CODE", keyCode);
        for (int i = 0; i < repeat; i++) {
            dispatchCommand(b);
        }
    }

    /**
     * True when the point lies on the screen.
     */
    boolean isValid(float x, float y) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return x >= 0 && y >= 0 && x < metrics.widthPixels && y < metrics.heightPixels;
    }

    void sendToVine(Bundle data) {
        if (EulaManager.enabled) {
            Log.d(TAG, "Feedback " + data.getInt("VINE_SVC_FEEDBACK_TYPE", -1));
        }
        if (mainHandler != null) {
            try {
                mainHandler.onResult(data);
            } catch (RemoteException e) {
                Log.e(TAG, "Client unreachable: " + e);
            }
        }
    }
}
