/*
 * Turns handler messages into updates on the activity's views: what 0 passes arg1 to the state
 * view, 1 shows the tap-stop status, 2 shows the slow-connection text, 3 shows the pending dialog.
 */
package com.motorola.audiomonitor.uis;

import android.os.Handler;
import android.os.Message;

import com.motorola.audiomonitor.R;

class AOVHandlerCallback implements Handler.Callback {

  final AOVActivity activity;

  AOVHandlerCallback(AOVActivity activity) {
    this.activity = activity;
  }

  @Override public boolean handleMessage(Message msg) {

    switch (msg.what) {
      case 0:
        activity.stateView.setState(msg.arg1);
        break;
      case 1:
        activity.messageView.showStatusCode(R.array.array_tap_stop);
        break;
      case 2:
        activity.messageView.setStatusText(R.string.connection_slow);
        break;
      case 3:
        // The dialog is optional; with none stored, message 3 does nothing.
        if(activity.pendingDialog != null) {
          activity.pendingDialog.show();
        }
        break;
      default:
        break;
    }
    // Returns true for every code, unknown ones too, so the handler treats each message as
    // handled.
    return true;
  }
}
