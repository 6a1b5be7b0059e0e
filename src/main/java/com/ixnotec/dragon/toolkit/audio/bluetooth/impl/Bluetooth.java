package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Base for the platform-specific headset controllers; instances come from createInstance.
 */
public abstract class Bluetooth {


    /** Indicates the headset is disconnected/inactive. */
    public final static int HEADSET_STATE_DISCONNECTED = 0;
    /** Indicates the headset is connected/active. */
    public final static int HEADSET_STATE_CONNECTED = 1;

    /** Indicates that the audio gateway's audio channel is disconnected */
    public final static int HEADSET_AUDIO_STATE_DISCONNECTED = 0;
    /** Indicates that the audio gateway's audio channel is connected */
    public final static int HEADSET_AUDIO_STATE_CONNECTED = 1;
    
    protected Context mContext;
    protected HeadsetStateListener mListener;
    protected boolean mStateReceiverRegistered;
    
    /**
     * Read by the constructor right after createHeadset to decide whether to report the initial
     * headset state.
     */
    protected boolean mServiceConnected;

    protected boolean mAudioConnected;

    protected boolean mHeadsetConnected;
    
    
    /**
     * Subclass hooks run here, before any subclass field initializers, so createHeadset,
     * createFilter and getStateReceiver must not rely on them. The receiver is registered before
     * the initial report, and that report fires only if createHeadset already set
     * mServiceConnected.
     */
    protected Bluetooth(Context context, HeadsetStateListener listener) {
        mContext = context;
        mListener = listener;
        createHeadset();
        IntentFilter filter = createFilter();
        mContext.registerReceiver(getStateReceiver(), filter);
        mStateReceiverRegistered = true;
        if (mServiceConnected){
            mListener.onConnectionStateChanged(getHeadsetState());
        }
    }
    
    /**
     * The order of checks matters: IS_BROKEN_HTC takes the basic controller at any level, and each
     * later branch is an upper bound. For example, level 10 gets BluetoothNativeImpl, 16 gets
     * BluetoothHeadset30Controller, and 17 and above get BluetoothHeadset42Controller.
     */
    public static Bluetooth createInstance(Context context, HeadsetStateListener listener){
        Bluetooth bluetooth = null;
        int sdk = AndroidVersion.SDK;
        if (sdk < 8 || AndroidVersion.IS_BROKEN_HTC) {
            bluetooth = new BluetoothHeadsetBasicController(context, listener);
        } else if (sdk < 9) {
            bluetooth = new BluetoothHeadset22Controller(context, listener);
        } else if (sdk < 11) {
            bluetooth = new BluetoothNativeImpl(context, listener);
        } else if (sdk < 17){ 
            bluetooth = new BluetoothHeadset30Controller(context, listener);
        } else {
            bluetooth = new BluetoothHeadset42Controller(context, listener);
        }
        Log.i("DMT-Bluetooth", "createInstance() returns " + bluetooth + "> for SDK version " + sdk);
        return bluetooth;
    }
    
    /**
     * Checks if the default BluetoothAdapter is enabled.
     * 
     * @return false if there is no adapter or it is disabled.
     */
    public boolean isEnabled() {
        boolean enabled = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            enabled = adapter.isEnabled();
        }
        return enabled;
    }
    
    /**
     * Gets the bonded devices.
     */
    public abstract String[] getBondedDevices();
    
    /**
     * Establish a Bluetooth SCO (Synchronous Connection-Oriented) link.
     */
    public abstract boolean startBluetoothSco();
    
    /**
     * Disconnect a Bluetooth SCO (Synchronous Connection-Oriented) link.
     */
    public abstract void stopBluetoothSco();
    
    /**
     * Gets the current connection state to the headset (not the audio state).
     * 
     * @return One of {@link #HEADSET_STATE_DISCONNECTED} or {@link #HEADSET_STATE_CONNECTED} */
    public abstract int getHeadsetState();
    
    /**
     * Gets the current audio connection state to the headset.
     * @return One of {@link #HEADSET_AUDIO_STATE_DISCONNECTED} or {@link #HEADSET_AUDIO_STATE_CONNECTED}
     */
    public abstract int getAudioState();
    
    /**
     * Gets the recording source to use for this type of bluetooth device and API level combination.
     */
    public abstract int getRecordingSource();

    /**
     * Gets the playback stream to use for this type of bluetooth device and API level combination.
     */
    public abstract int getPlaybackStream();
    
    
    /**
     * Called from the base constructor, before createFilter and getStateReceiver.
     */
    protected abstract void createHeadset();
    protected abstract IntentFilter createFilter();
    protected abstract BroadcastReceiver getStateReceiver();
    /** Cleanup the Bluetooth controller. */
    public abstract void close();


    /**
     * Uses the same tag as the log line in createInstance.
     */
    static void logDebug(String str) {
        Log.d("DMT-Bluetooth", str);
    }

    /**
     * Listener for receiving notifications when the Bluetooth headset changes state.
     *
     */
    public interface HeadsetStateListener {
        
        /**
         * Notification that the headset connection has changed.
         */
        public void onConnectionStateChanged(int newState);
        
        /**
         * Notification that audio connection has changed
         * @param newState One of {@link Bluetooth#HEADSET_AUDIO_STATE_DISCONNECTED} or {@link Bluetooth#HEADSET_AUDIO_STATE_CONNECTED}.
         */
        public void onAudioStateChanged(int newState);
        
        /**
         * Notification that the Bluetooth headset service was disconnected.
         */
        public void onServiceDisconnected();
        
        /**
         * Notification that the Bluetooth headset service connection attempt finished.
         */
        public void onServiceConnected(boolean connected);
    }

}
