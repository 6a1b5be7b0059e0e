/*
 * Carries out discovery work on the IntentService worker thread rather than in the broadcast
 * receiver. It reads the action from the DISCOVERY_ACTION extra that DiscoveryReceiver sets, not
 * from the intent's own action. Each known action maps to calls on the DiscoveryManager singleton:
 * refreshing schedules, counting, showing, scheduling or cancelling notifications, and recording
 * setup, training and drive-mode state. Actions that match no branch are ignored.
 */
package com.motorola.audiomonitor.discovery;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DiscoveryIntentService extends IntentService
{
    private static final String logTag = "AMonitor." + DiscoveryIntentService.class.getSimpleName();

    public DiscoveryIntentService()
    {
        super(DiscoveryIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();
        if(intent == null)
        {
            Log.w(logTag, "Intent is null, returning");
            return;
        }

        // Set by DiscoveryReceiver from the broadcast's action; intents without it are dropped
        // before the manager is fetched.
        String action = intent.getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_ACTION");
        if(action == null)
        {
            Log.w(logTag, "Action is null, returning");
            return;
        }
        DiscoveryManager discoveryManager = DiscoveryManager.getInstance(context);

        // DiscoveryReceiver forwards boot broadcasts here as well as to
        // BootCompletedIntentService, so the schedules are refreshed after every boot.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            discoveryManager.refreshSchedules();
        }
        else if(action.equals("com.motorola.audiomonitor.action.CLEAR_SETUP_NOTIFICATION"))
        {
            String modeString = intent.getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE");
            if(modeString == null)
            {
                Log.w(logTag, "Mode extra is null");
                return;
            }

            // valueOf needs the exact name of a DiscoveryMode constant; an unknown name throws
            // IllegalArgumentException.
            discoveryManager.incrementCount(DiscoveryMode.valueOf(modeString));
        }
        else if(action.equals("com.motorola.blur.setupprovider.action.POST_SETUP"))
        {
            discoveryManager.markSetupComplete();
        }
        else if(action.equals("com.motorola.audiomonitor.action.TRAINING_DELAYED"))
        {
            // The delay is recorded before the TRAINING_DELAYED notification is scheduled.
            discoveryManager.markTrainingDelayed();
            discoveryManager.scheduleNotification(DiscoveryMode.TRAINING_DELAYED);
        }

        else if(action.equals("com.motorola.audiomonitor.CANCEL_NOTIFY"))
        {
            discoveryManager.cancelNotification();
        }

        else if(action.equals("com.motorola.context.CONTEXT_CHANGE"))
        {
        	String state=intent.getStringExtra("com.motorola.context.state");
        	// InVehicle only sets the drive-mode flag. Any other state, or a missing one,
        	// schedules the DRIVE_MODE_ACTIVATED notification if the flag is already set. The flag
        	// is not cleared in this method.
        	if("InVehicle".equals(state)){
        		discoveryManager.setDriveModeActivated(true);
        	}else{
        		if(discoveryManager.isDriveModeActivated()){
        			discoveryManager.scheduleNotification(DiscoveryMode.DRIVE_MODE_ACTIVATED);
        		}
        	}

        }
        else if(action.equals("com.motorola.audiomonitor.action.SHOW_DISCOVERY_NOTIFICATION"))
        {
            String modeString = intent.getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE");
            if(modeString == null)
            {
                Log.w(logTag, "Mode extra is null");
                return;
            }
            DiscoveryMode mode;
            // A bad mode name is logged and nothing is shown; the catch also covers any exception
            // from showNotification, which is logged with the same conversion message.
            try {
                mode = DiscoveryMode.valueOf(modeString);
                discoveryManager.showNotification(mode);
            }
            catch(Exception e) {
                Log.w(logTag, "Could not convert mode string to mode");
                return;
            }
        }
        else if(action.equals("com.motorola.audiomonitor.action.RESET_WHATS_NEW_NOTIFICATION"))
        {
            String modeString = intent.getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE");
            // The mode string goes straight to valueOf, so it must name a DiscoveryMode constant
            // exactly.
            discoveryManager.resetCount(DiscoveryMode.valueOf(modeString));
        }
        else if(action.equals("com.motorola.audiomonitor.action.ACTION_INCREMENT_DO_MORE")) {
            discoveryManager.incrementCount(DiscoveryMode.DO_MORE_WHILE_LOCKED);
        }
        else if(action.equals("com.motorola.audiomonitor.action.XEAR_HS_CONNECTED")) {
            try{
                // The count is incremented before the notification is shown, and the catch logs a
                // failure from either call.
                discoveryManager.incrementCount(DiscoveryMode.XEAR_CONNECTED);
                discoveryManager.showNotification(DiscoveryMode.XEAR_CONNECTED);
            }
            catch(Exception e) {
                Log.e(logTag, "Could not convert mode string to mode");
                return;
            }
        }
    }

}
