package com.motorola.audiomonitor.actions.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.motorola.audiomonitor.utils.EulaManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/*
 * Class to monitor the phone call and audio activity.
 * This class cannot be instantiated. Use AudioCallMonitor.getInstance() to access the 
 * instance. AudioCallMonitor should be initialized at the initialization of the app. 
 */

public class AudioCallMonitor {
    private static final String TAG = "AMonitor." + AudioCallMonitor.class.getSimpleName();


    // current call state
    int callState = -1;
    String incomingNumber;
    ServiceState serviceState = null;


    private static int accessibilityEnabled = 0;
    private static AudioCallMonitor instance = null;
    private final TelephonyManager telephonyManager;
    private final AudioManager audioManager;
    Set callStateListeners = new CopyOnWriteArraySet();
    private final PhoneStateListener phoneListener = new CallStateListener(this);
    private static boolean talkbackActive = false;

    private AudioCallMonitor(Context context) {
        telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE | 
                PhoneStateListener.LISTEN_SERVICE_STATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * Initialize the AudioCallMonitor instance. This should be called at the app initialization.
     * @param context is the context of the app.
     */
    public static void init(Context context) {
        instance = new AudioCallMonitor(context);
    }


    /**
     * Get the AudioCallMonitor instance
     * @return the AudioCallMonitor instance
     */
    public static AudioCallMonitor getInstance() {
        if (instance == null) {
            throw new AssertionError("Not initialized");
        }
        return instance;
    }


    /**
     * Query the alarm stream active status.
     * @return true if active
     */
    public static boolean isSystemStreamActive() {
        int streamNumber = AudioManager.STREAM_ALARM;
        return queryStreamActive(streamNumber);

    }


    private static boolean queryStreamActive(int streamType) {
        boolean isActive = false;
        try {
            Class audioSystem = Class.forName("android.media.AudioSystem");
            Method um = audioSystem.getDeclaredMethod("isStreamActive",
                    new Class[]{int.class, int.class});
            Object ret = um.invoke(audioSystem, new Object[]{streamType, 0});
            isActive = (Boolean) ret;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception isStreamActive: " + e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Exception isStreamActive: " + e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Exception isStreamActive: " + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception isStreamActive: " + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Exception isStreamActive: " + e);
        }

        return isActive;
    }



    /**
     * Returns true if voice source (e.g.: vr) is active or not.
     * @return true or false if voice source is active or not
     */
    public static boolean isVoiceSourceActive() {
        return isSourceActive(MediaRecorder.AudioSource.VOICE_RECOGNITION);
    }



    /**
     * Returns true if recording from the specified source is in progress or false otherwise.
     * @return true or false if recording from the specified source is in progress or not
     */
    public static boolean isSourceActive(int source) {
        boolean isActive = false;
        try {
            Class audioSystem = Class.forName("android.media.AudioSystem");
            Method um = audioSystem.getDeclaredMethod("isSourceActive",
                    new Class[]{int.class });
            Object ret = um.invoke(audioSystem, new Object[]{source});
            isActive = (Boolean) ret;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception isSourceActive: " + e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Exception isSourceActive: " + e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Exception isSourceActive: " + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception isSourceActive: " + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Exception isSourceActive: " + e);
        }
        if (EulaManager.enabled) {
            Log.d(TAG, "isSourceActive returning " + isActive);
        }
        return isActive;
    }


    /**
     * Query  the call state 
     * @return true if it is in the call
     */
    public boolean isInCall() {
        return (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
    }

    /**
     * Query the ringing status
     * @return true if it is ringing
     */
    public boolean isRinging() {
        return (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING);
    }


    /**
     * Query the service state. 
     * @return true if it is in service.
     */
    public boolean isInService() {
        return (serviceState == null ||
                serviceState.getState() == ServiceState.STATE_IN_SERVICE);
    }


    private boolean isUsingSpeaker() {
        if (audioManager.isBluetoothA2dpOn()) {
            if (EulaManager.enabled) {
                Log.d(TAG, "using bluetooth");
            }
            return false;
        } else if (audioManager.isWiredHeadsetOn()) {
            if (EulaManager.enabled) {
                Log.d(TAG, "using wired hs");
            }
            return false;
        }
        // default is speaker
        return true;
    }

    /**
     * Get a delay for tts prompt if there is music playing or speech being played 
     * under mm audio stream. 
     * @return 0 if audio player is inactive
     */
    public long getMusicDelay() {
        // if playing music and the volume > 0 and using speaker
        if (audioManager.getMode() == AudioManager.MODE_NORMAL &&
                audioManager.isMusicActive() && isUsingSpeaker() &&
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            if (EulaManager.enabled) {
                Log.d(TAG, "music audio active");
            }
            // 300ms.
            return 300;
        }

        return 0;
    }


    /**
     * Set a listener to receive callbacks on events related to the call states.
     *
     * @param callback
     */
    public void addCallStateListener(CallStateCallback callback) {
        if (callStateListeners != null) {
            callStateListeners.add(callback);
        }
    }


    /**
     * Remove a listener on events related to the call states.
     *
     * @param callback
     */
    public void removeCallStateListener(CallStateCallback callback) {
        if (callStateListeners != null) {
            callStateListeners.remove(callback);
        }
    }


    /**
     * Release the instance. This should be called during the exit of the app.
     */
    public void release() {
        telephonyManager.listen(phoneListener,
                PhoneStateListener.LISTEN_NONE);
        instance = null;
        if (callStateListeners != null) {
            callStateListeners.clear();
            callStateListeners = null;
        }
    }


    /**
     * Query wireless data connected 
     * @param context is the activity's context.
     * @return true if network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager ConnectionManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = ConnectionManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }


    /**
     * Query whether airplane mode is on
     * @param context is the activity's context
     * @return true if airplane mode is on
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }


    /**
     * Query whether talkback is on
     * @param context is the activity's context
     * @return true if talkback is active
     */
    public static boolean detectTalkback(Context context) {
        AccessibilityManager mAccessibilityManager;
        final String talkbackPkg = "com.google.android.marvin.talkback";

        mAccessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        talkbackActive = false;
        if (mAccessibilityManager.isEnabled()) {
            List<AccessibilityServiceInfo> list =
                    mAccessibilityManager.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_HAPTIC);
            for (AccessibilityServiceInfo info : list) {
                if (talkbackPkg.equals(info.getResolveInfo().serviceInfo.packageName)) {
                    talkbackActive = true;
                    break;
                }
            }
        }
        return talkbackActive;
    }


    /**
     * Query the talk back status
     * @return true if talkback is active
     */
    public static boolean isTalkbackActive() {
        return talkbackActive;
    }

    /**
     * Query if Headset is plugged in
     * @return true if if headset is plugged in
     */
    public static boolean isHeadsetPlugged(Context context) {
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (intent != null) {
            int state = intent.getIntExtra("state", 0);
            if (state == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isViewExtractorEnabled(Context context) {
        accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Default accessibility not found: " + e.getMessage());
        }

        if (accessibilityEnabled == 1) {
            TextUtils.SimpleStringSplitter mStringColonSplitter =
                    new TextUtils.SimpleStringSplitter(':');
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(
                            "com.motorola.audiomonitor/" +
                                    "com.motorola.voice.ViewExtractorService")) {
                        if (EulaManager.enabled) {
                            Log.d(TAG,
                                    "View Extractor Service accessibility is switched on!");
                        }
                        return true;
                    }
                }
            }
        } else {
            Log.e(TAG, "Vine Accessbility is disabled");
        }
        return false;
    }
}
