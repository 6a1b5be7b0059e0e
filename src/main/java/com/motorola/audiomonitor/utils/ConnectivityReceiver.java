/*
 * Restarts the metrics uploader when an internet-condition broadcast reports connectivity and data
 * is waiting to be sent. It stores the broadcast's condition value on the shared MetricsUploader
 * and, when needed, interrupts and relaunches the upload thread.
 */
package com.motorola.audiomonitor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver {
    final MetricsUploader manager;

    ConnectivityReceiver(MetricsUploader manager) {
        this.manager = manager;
    }

    public void onReceive(Context context, Intent intent) {
        // Starts as disconnected, so a null intent, any other action, or EulaManager.enabled being
        // false leaves the uploader untouched.
        boolean disconn = true;
        if (intent != null && TextUtils.equals("android.net.conn.INET_CONDITION_ACTION", intent.getAction())) {
            this.manager.inetConditionCount = intent.getIntExtra("inetCondition", 0);
            if (EulaManager.enabled) {
                disconn = intent.getBooleanExtra("noConnectivity", true);
                Log.d(MetricsUploader.TAG, "Inetcondition is :" + this.manager.inetConditionCount + " disconn=" + disconn);
            }
        }
        // The running uploader is interrupted before a new one is launched; nothing happens when
        // no data is pending.
        if (!disconn && this.manager.hasPendingData()) {
            this.manager.interruptUploader();
            this.manager.launchUploader();
        }
    }
}
