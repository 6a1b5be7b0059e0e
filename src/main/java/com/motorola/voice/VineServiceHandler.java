/*
 * Handles the messages that VineServiceCallback and VineServiceDmCallback post. Codes 101 and 103
 * store the two listeners in service.mainHandler and service.clipboardManager, 102 dispatches a
 * command bundle, 104 performs an action for a key code, and any other code is read as a
 * FeedbackCode. Feedback bundles are forwarded with sendToVine, and coordinate feedback is first
 * checked and has its type rewritten. The four control codes never forward anything.
 */
package com.motorola.voice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import app.monitor.FeedbackCode;

/**
 * Implementation of Handler
 * 
 * 
 */
@SuppressLint("HandlerLeak")
class VineServiceHandler extends Handler {

    final VineService service;

    VineServiceHandler(final VineService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Cleared by each control case and by coordinate feedback that has no data, so only
        // feedback bundles reach sendToVine at the end.
        boolean canSendMessage = true;
        int msgWhat;
        float x;
        float y;

        Bundle data = msg.getData();
        if (EulaManager.enabled)
            Log.d(VineService.TAG, "Handle message " + msg.what);
        switch (msg.what) {
            case 101:
                service.mainHandler = (VineListener) msg.obj;
                canSendMessage = false;
                break;
            case 102:
                service.dispatchCommand(msg.getData());
                canSendMessage = false;
                break;
            case 104:
                // arg1 holds the key code that VineServiceDmCallback.performKeyCode posted.
                int actionCode = msg.arg1;
                service.performAction(actionCode, 1);
                canSendMessage = false;
                break;
            case 103:
                service.clipboardManager = (ViewExtractorListener) msg.obj;
                canSendMessage = false;
                break;
            default:
                // A feedback code reaches this branch only if it differs from 101 to 104, since
                // the control cases above take those values.
                FeedbackCode feedbackType = FeedbackCode
                        .fromCode(msg.what);
                switch (feedbackType) {
                    case VALID_INPUT_COORDINATES:
                        if (data != null) {
                            int keyCode = data.getInt("KEY_CODE");
                            x = data
                                    .getFloat("X_COORDINATE_VALUE");
                            y = data
                                    .getFloat("Y_COORDINATE_VALUE");
                            String simpleData = data
                                    .getString("FEEDBACK_SIMPLE_DATA");
                            if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                                Log.d(VineService.TAG, "keyCode - "
                                        + keyCode + " X - " + x + " Y - " + y
                                        + "Simple Match " + simpleData);
                            // The bundle is modified in place. A valid point sets the type to
                            // CMD_PROCESSED_SUCCESSFULLY and puts the simple data back, an invalid
                            // point sets it to COORDINATE_CLICK_FAILED, and the same bundle is
                            // then forwarded.
                            if (service.isValid(x, y)) {
                                msgWhat = FeedbackCode.CMD_PROCESSED_SUCCESSFULLY
                                        .getCode();
                                data.putInt("VINE_SVC_FEEDBACK_TYPE",
                                        msgWhat);
                                data.putString(
                                        "FEEDBACK_SIMPLE_DATA",
                                        simpleData);
                            } else {
                                msgWhat = FeedbackCode.COORDINATE_CLICK_FAILED
                                        .getCode();
                                data.putInt("VINE_SVC_FEEDBACK_TYPE",
                                        msgWhat);
                            }
                        } else {
                            canSendMessage = false;
                        }
                        break;
                    case MULTIPLE_MATCH_FOUND:
                    case CMD_PROCESSED_SUCCESSFULLY:
                        // These two feedback types must be sent as they are
                        // without any change
                        break;
                    // Any other feedback, such as VIEW_ELEMENT_NOT_FOUND, is logged and still
                    // forwarded unchanged.
                    default:
                        if (com.motorola.audiomonitor.utils.EulaManager.enabled)
                            Log.d(VineService.TAG, "Element not found");
                        break;
                }
                break;
        }
        if (canSendMessage && data != null) {
            service.sendToVine(data);
        }
    }
}
