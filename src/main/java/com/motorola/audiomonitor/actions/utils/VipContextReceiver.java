/*
 * Listens for VIP context-change broadcasts and, when the MIME type matches the VIP publisher
 * type, runs the owning list's refreshTask on a fresh thread.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

class VipContextReceiver extends BroadcastReceiver {
    final VipContactList owner;

    VipContextReceiver(VipContactList owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action is logged as an error and ignored.
        if (intent == null) {
            Log.e(VipContactList.TAG, "Vip list context intent is null");
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            Log.e(VipContactList.TAG, "Vip list context action is null");
            return;
        }

        if (EulaManager.enabled) {
            Log.w(VipContactList.TAG, "Vip Intent Received action: "
                    + intent.getAction() + " type: " + intent.getType());
        }
        // The type registered in VipContactList's filter is checked again here; only an exact
        // match refreshes.
        if (intent.getType().equals("context/com.motorola.context.publisher.vip")) {
            //run refresh task of VipContactList
            new Thread(owner.refreshTask).start();
        } else {
            Log.e(VipContactList.TAG, "Vip list intent type is invalid");
        }
    }

}
