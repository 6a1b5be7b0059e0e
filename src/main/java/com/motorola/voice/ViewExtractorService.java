package com.motorola.voice;

import android.accessibilityservice.AccessibilityService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.motorola.audiomonitor.utils.EulaManager;

import app.monitor.FeedbackCode;
import app.monitor.InputType;

import java.util.List;

/**
 * Accessibility service that runs the vine service's commands on the screen of the app in front:
 * finds views by resource id or text, pastes text into fields, touches views and performs the
 * predefined key actions. Results go back to the vine service as feedback bundles.
 */
public class ViewExtractorService extends AccessibilityService {
    static final String TAG = "AMonitor." + ViewExtractorService.class.getSimpleName();

    /** Root of the active window; fetched on demand by ViewExtractorCommandTask. */
    AccessibilityNodeInfo rootNodeInfo;
    Context serviceContext;
    ViewExtractorServiceStub vineBinder;
    final ViewEventListener eventListener = new ViewExtractorCallback(this);

    private final ServiceConnection connection = new ViewExtractorServiceConnection(this);
    private final Handler handler = new Handler();

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        serviceContext = this;
        Intent intent = new Intent(VineService.ACTION_VIEW_EXTRACTOR);
        intent.setClass(this, VineService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any change on screen makes the cached root stale, so the next command fetches it again.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (rootNodeInfo != null) {
            rootNodeInfo.recycle();
            rootNodeInfo = null;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (vineBinder != null) {
            connection.onServiceDisconnected(null);
            unbindService(connection);
        }
        return super.onUnbind(intent);
    }

    /**
     * Predefined actions are performed at once; all other commands run in ViewExtractorCommandTask.
     */
    void dispatchCommand(Bundle command) {
        if (command.getInt("DIALOG_MANAGER_INPUT_TYPE") == InputType.DM_INPUT_TYPE_PREDEFINED.getValue()) {
            performKeyAction(command.getInt("KEY_CODE", -1));
        } else {
            handler.post(new ViewExtractorCommandTask(this, command));
        }
    }

    /**
     * Only the KeywordKeyCodes actions the system offers globally (home, menu, notifications,
     * back) can be performed; any other code fails.
     */
    private void performKeyAction(int keyCode) {
        int action;
        switch (keyCode) {
            case 0:
                action = GLOBAL_ACTION_HOME;
                break;
            case 1:
                action = GLOBAL_ACTION_RECENTS;
                break;
            case 2:
                action = GLOBAL_ACTION_NOTIFICATIONS;
                break;
            case 12:
                action = GLOBAL_ACTION_BACK;
                break;
            default:
                action = -1;
                break;
        }
        Bundle b = new Bundle();
        b.putInt("VINE_SVC_FEEDBACK_TYPE", (action >= 0 && performGlobalAction(action))
                ? FeedbackCode.CMD_PROCESSED_SUCCESSFULLY.getCode()
                : FeedbackCode.PREDEFINED_ACTION_FAILED.getCode());
        sendToVine(b);
    }

    void sendToVine(Bundle b) {
        if (vineBinder != null) {
            try {
                vineBinder.onFeedback(b);
            } catch (RemoteException e) {
                Log.e(TAG, "Vine service unreachable: " + e);
            }
        }
    }

    /**
     * Puts the text on the clipboard and pastes it into the focused field.
     */
    void pasteText(AccessibilityNodeInfo node, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(TAG, text));
        node.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
        node.performAction(AccessibilityNodeInfo.ACTION_PASTE);
    }

    /**
     * Touches the view and reports where it sits on the screen; the vine service checks the point
     * before it confirms the touch.
     */
    void sendCoordinates(AccessibilityNodeInfo node, String text) {
        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        if (EulaManager.enabled) {
            Log.d(TAG, "Touched " + bounds.toShortString());
        }
        Bundle b = new Bundle();
        b.putInt("VINE_SVC_FEEDBACK_TYPE", FeedbackCode.VALID_INPUT_COORDINATES.getCode());
        b.putInt("KEY_CODE", KeywordKeyCodes.getKeyCode("touch"));
        b.putFloat("X_COORDINATE_VALUE", bounds.exactCenterX());
        b.putFloat("Y_COORDINATE_VALUE", bounds.exactCenterY());
        b.putString("FEEDBACK_SIMPLE_DATA", text);
        sendToVine(b);
    }

    void recycleNodes(List<AccessibilityNodeInfo> nodes) {
        if (nodes != null) {
            for (AccessibilityNodeInfo node : nodes) {
                node.recycle();
            }
        }
    }
}
