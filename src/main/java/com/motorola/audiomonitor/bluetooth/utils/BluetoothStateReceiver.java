/*
 * Receives Bluetooth broadcasts and drives headset-related state for the rest of the app. The
 * static addListener and removeListener calls manage one list shared by every receiver instance,
 * and onReceive walks that list on each broadcast. In the connection branch, isXeardevice records
 * whether the headset that connected had the SPP UUID, so a later disconnect of that headset
 * clears the discovery notification.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.discovery.DiscoveryIntentService;
import com.motorola.audiomonitor.discovery.DiscoveryManager;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;

/**
 * Forwards every broadcast with a non-empty action to the registered listeners. It also keeps
 * AppConfig.btHeadsetConnected in step with headset state and starts discovery when a headset
 * advertising the SPP UUID connects.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    private static final String logTag = "AMonitor."
            + BluetoothStateReceiver.class.getSimpleName();
    
    /**
     * The list is static, so registrations outlive any receiver object. ArrayList allows
     * duplicates, so a listener added twice is called twice per broadcast.
     */
    private static ArrayList<BluetoothEventListener> mListeners = new ArrayList<BluetoothEventListener>();

    /**
     * Set on connect to whether the device advertises the SPP UUID, then read and cleared on
     * disconnect; it belongs to this receiver instance.
     */
    private boolean isXeardevice = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts with a null or empty action are dropped before any flag change or listener
        // call.
        if (TextUtils.isEmpty(action)) {
            if(EulaManager.enabled) Log.d(logTag, "BTHeadset receiver action null");
            return;
        }
        if(EulaManager.enabled) Log.d(logTag, "onReceive()  <> = " + intent.getAction());
        
        // Any broadcast that carries the headset state extra updates the flag, whatever its
        // action: connected or connecting sets it true, and every other state sets it false.
        if (intent.hasExtra(BluetoothHeadset.EXTRA_STATE)) {
            int connectedState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            if(EulaManager.enabled) Log.d(logTag, "BTHeadset connected state =" + connectedState);
            AppConfig.btHeadsetConnected = (connectedState == BluetoothProfile.STATE_CONNECTED
                    || connectedState == BluetoothProfile.STATE_CONNECTING) ? true : false;
        }

        // Listeners run after btHeadsetConnected has been updated and before the connection handling
        // below.
        for (BluetoothEventListener bl : mListeners) {
            if (bl != null) {
                bl.onBluetoothEvent(context, intent);
            }
        }
        //checking if the connected device is a supported headset via its UUID
        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // Here a missing state extra reads as 0, the value of STATE_DISCONNECTED, so it takes
            // the disconnect branch.
            int connectedState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
	    if (connectedState == BluetoothProfile.STATE_CONNECTED) {
                BluetoothDevice hsDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(EulaManager.enabled) Log.d(logTag,"device connected ::"+ hsDevice.getName());
                isXeardevice = BluetoothUtils.hasSppUuid(hsDevice);
                if(isXeardevice){
                   notifyHeadsetConnected(context);
                 }
            } else if (connectedState == BluetoothProfile.STATE_DISCONNECTED) {
                // The notification is cancelled only if this receiver saw a headset with the SPP
                // UUID connect.
                if (isXeardevice) {
                     //removing training notification if headset disconnected
                     DiscoveryManager.getInstance(context).cancelNotification();
                     isXeardevice  = false;
                }
            }
        }
    }

    /**
     * Null is ignored; adding the same listener again registers it a second time.
     */
    public static void addListener(BluetoothEventListener bl) {
        if (bl != null) {
            mListeners.add(bl);
        }
    }

    /**
     * Each call removes one occurrence; null is ignored.
     */
    public static void removeListener(BluetoothEventListener bl) {
        if (bl != null) {
            mListeners.remove(bl);
        }
    }

    private void notifyHeadsetConnected(Context context) {
        // Discovery starts only when no custom phrase is installed and a headset is connected.
        if (!AovUtils.isPhraseInstalled(context, "customphrase") && AppConfig.btHeadsetConnected) {
            if(EulaManager.enabled) Log.d(logTag, "User trigger data not avaialbe");
            // The service gets the headset-connected action through the DISCOVERY_ACTION extra,
            // not through the intent's own action.
            Intent intent = new Intent(context, DiscoveryIntentService.class);
            intent.putExtra("com.motorola.audiomonitor.extra.DISCOVERY_ACTION",
                    "com.motorola.audiomonitor.action.XEAR_HS_CONNECTED");
            context.startService(intent);
        }
    }
}
