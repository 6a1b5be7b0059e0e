/*
 * Unlocks the device for voice actions through one shared instance built by init() with a
 * VoicePrompter and a PinUnlockController. unlockForAction checks the action, then
 * unlockWithKeyguard reads the keyguard state: if secure, it either returns at once for trusted
 * callers or reads the password quality; if not secure, it dismisses the keyguard by reflection.
 * In both of those cases promptUser then runs a voice prompt until a final answer arrives. Only a
 * positive answer counts as unlocked, and metrics, discovery and voice-PIN notifications are
 * recorded along the way. Password quality and minimum length are also exposed as static helpers.
 */
package com.motorola.audiomonitor.actions.utils;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserHandle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.discovery.DiscoveryManager;
import com.motorola.audiomonitor.discovery.DiscoveryMode;
import com.motorola.audiomonitor.uis.PinUnlockController;
import com.motorola.audiomonitor.uis.PromptConfig;
import com.motorola.audiomonitor.uis.PromptConfigBuilder;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import app.voice.actions.VoiceCommand;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for unlocking the phone.
 */
public class KeyguardUnlocker {
    private static final String TAG = "AMonitor." + KeyguardUnlocker.class.getSimpleName();
    /**
     * Stays null before init() and after release(), and getInstance() then returns null.
     */
    private static KeyguardUnlocker instance = null;
    /**
     * The prompter given to init(); unlockForAction always uses it, while unlockWithKeyguard
     * accepts any prompter.
     */
    private final VoicePrompter unlockPrompter;
    private final Context context;
    private static final Object lock = new Object();
    /**
     * One dialog controller is reused for every prompt, and promptUser replaces its callback
     * configuration each time.
     */
    private final PinUnlockController dialog;

    /**
     * Initialize the unlocker
     * @param context of the app
     */
    public static void init(Context context, VoicePrompter voicePrompter) {
        synchronized (lock) {
            instance = new KeyguardUnlocker(context, voicePrompter);
        }
    }

    /**
     * Get the unlocker instance
     * @return the unlocker object.
     */
    public static KeyguardUnlocker getInstance() {
        synchronized (lock) {
            return instance;
        }

    }

    /**
     * Check whether the keyguard is currently locked
     * @param context is the context of the app
     * @return true if keyguard is locked
     */
    public static boolean isKeyguardLocked(Context context) {
        // This checks restricted input mode, while unlockWithKeyguard uses isKeyguardLocked() to
        // decide whether to act.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Constructor for the unlocker class.
     *
     * @param context is the ApplicationContext.
     */
    private KeyguardUnlocker(Context context, VoicePrompter voicePrompter) {
        this.context = context;
        this.unlockPrompter = voicePrompter;
        // The dialog is built with the prompter's sample rate, so the prompter must exist before
        // construction.
        dialog = new PinUnlockController(this.context, unlockPrompter.getSampleRate());
    }

    /**
     * Unlock device if locked.
     * @param trusted whether a secure keyguard may be bypassed without prompting
     * @param action 
     * @return UNLOCKED if the device is unlocked or has been successfully unlocked.
     */
    public UnlockResult unlockForAction(boolean trusted, VoiceCommand action) {
        // A null action is rejected with an exception instead of returning NOT_UNLOCKED.
        if (action == null) {
            throw new IllegalArgumentException("action info can not be null.");
        }

        // Actions that block unlocking return without touching the keyguard, recording metrics or
        // prompting.
        if (action.isUnlockBlocked()) {
            return UnlockResult.NOT_UNLOCKED;
        }

        return unlockWithKeyguard(trusted, unlockPrompter);
    }


    public UnlockResult unlockWithKeyguard(boolean trusted, VoicePrompter voicePrompter) {
        boolean unlocked = false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // An already unlocked device returns UNLOCKED straight away, with no metric and no prompt.
        unlocked = !km.isKeyguardLocked();
        if (!unlocked) {
            // record lock screen
            MetricsUploader.getInstance().recordLockScreen();
            boolean secure = km.isKeyguardSecure();
            int passwordQuality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
            if (secure) {
                // For trusted callers on a secure keyguard, this returns UNLOCKED after recording
                // a bypass metric, without prompting and without dismissing the keyguard.
                if(trusted) {
                    MetricsUploader.getInstance().recordLockscreenBypass();
                    return UnlockResult.UNLOCKED;
                }

                // record password quality
                passwordQuality = getPasswordQuality(context);
                MetricsUploader.getInstance().recordPasswordQuality(passwordQuality) ;
                toggleSoftInput(passwordQuality);
            } else {
                // For an insecure keyguard, the dismissal is attempted first, but the result still
                // depends on the user's answer to the prompt that follows.
                dismissKeyguardQuietly(km);
            }
            unlocked = promptUser(voicePrompter, secure, passwordQuality);
        }
        return unlocked ? UnlockResult.UNLOCKED : UnlockResult.NOT_UNLOCKED;
    }

    private void toggleSoftInput(int passwordQuality) {
        // The quality constants rise with password strength, so alphabetic, alphanumeric and
        // complex passwords open the keyboard, while a numeric PIN ranks below alphabetic and gets
        // none.
        if (passwordQuality >= DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // keyguard needs a password, show soft keyboard for password entry
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    private boolean promptUser(VoicePrompter voicePrompter, boolean keyguardSecure,
            int passwordQuality) {
        List<String> messages = null;
        // Cancel needs a secure keyguard with no voice-recognition source recording; voice PIN
        // further needs the app flag and a numeric quality.
        PromptConfig config = new PromptConfigBuilder()
            .setSecure(keyguardSecure)
            .setEnableCancel(
                    keyguardSecure && !AudioCallMonitor.isVoiceSourceActive())
            .setEnableVoicePin(keyguardSecure && AppConfig.voicePinEnabled
                && (passwordQuality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC)
                && !AudioCallMonitor.isVoiceSourceActive())
            .build();

        // Prompt choice: insecure gives USER_DISMISS with no messages; secure with VR recording
        // gives USER_DISMISS with the generic message; voice PIN gives DISMISS_BY_CONFIRM_CANCEL
        // with no messages; otherwise the generic message with EOS_DISMISS_BY_CONFIRM_CANCEL.
        PromptType promptType = PromptType.USER_DISMISS;
        if (keyguardSecure) {
            if (AudioCallMonitor.isVoiceSourceActive()) {
                // VR locked out
                Log.i(TAG, "VR is active; No voice PIN or Dismiss");
                messages = new ArrayList<String>();
                messages.add(context.getResources().getString(R.string.notif_unlock_phone_generic));
            } else if (config.isVoicePinEnabled()) {
                promptType = PromptType.DISMISS_BY_CONFIRM_CANCEL;
            } else {
                messages = new ArrayList<String>();
                messages.add(context.getResources().getString(R.string.notif_unlock_phone_generic));
                promptType = PromptType.EOS_DISMISS_BY_CONFIRM_CANCEL;
            }
        }

        // show keyguard dismiss prompt
        dialog.setCallback(config);
        ResponseType yesNo = null;
        // An abort-wait answer restarts the same prompt, and the loop continues until the prompter
        // returns any other response.
        do {
            yesNo = voicePrompter.prompt(promptType,
                    AppConfig.maxRecordMs, dialog, messages, null);
        } while (yesNo == ResponseType.RESPONSE_ABORT_WAIT);

        if (EulaManager.enabled) {
            Log.d(TAG, "user response: " + yesNo);
        }

        boolean unlocked = false;
        // Only a positive answer unlocks. A timeout also records a metric, and every other answer
        // is simply not unlocked.
        if (yesNo == ResponseType.RESPONSE_POSITIVE) {
            unlocked = true;
        } else if (yesNo == ResponseType.RESPONSE_TIMEOUT) {
            MetricsUploader.getInstance().recordSecuredLockTimedOut();
        }

        // Weave in discovery notification for secured lock screen
        if (keyguardSecure) {
            // This is scheduled after every secure-keyguard prompt, whatever the user answered.
            DiscoveryManager.getInstance(context).scheduleNotification(DiscoveryMode.DO_MORE_WHILE_LOCKED);
        }

        if (unlocked && keyguardSecure) {
            // record unlocked from lock screen
            MetricsUploader.getInstance().recordSecuredLockGone();
            // voice PIN notification is considered only on the first secure unlock
            if (AovUtils.getBooleanPref(
                    context, "need_switch_voice_pin_notification", true)) {
                // The preference defaults to true and is cleared on the first secure unlock even
                // when the quality is numeric. So an alphabetic password shows the notification
                // once on that first unlock, while a numeric PIN never shows it.
                AovUtils.putBooleanPref(
                            context, "need_switch_voice_pin_notification", false);
                    if (passwordQuality != DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
                        AovUtils.showVoicePinNotification(context);
                    }
            }
        }
        return unlocked;
    }

    /**
     * Dismiss the keyguard without checking failure
     * @param km is the KeyguardManager object
     */
    private void dismissKeyguardQuietly(KeyguardManager km) {
        try {
            // This reads the KeyguardManager's private mWM field and calls its no-argument
            // dismissKeyguard method, with no result returned to the caller.
            Field field = km.getClass().getDeclaredField("mWM");
             if ( field == null) {
                 return;
             }
             field.setAccessible(true);
             Object mWM = field.get(km);
             Method dismiss = field.getType().getDeclaredMethod("dismissKeyguard",
                     (Class<?>[]) null);
             if (dismiss != null && mWM != null) {
                 dismiss.setAccessible(true);
                 dismiss.invoke(mWM);
             }
        } catch (NoSuchFieldException e) {
            // Each reflection failure is logged at debug level and ignored, so the caller goes on
            // to prompt regardless.
            Log.d(TAG, "dismissKeyguard:" + e.toString());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "dismissKeyguard:" + e.toString());
        } catch (IllegalAccessException e) {
            Log.d(TAG, "dismissKeyguard:" + e.toString());
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "dismissKeyguard:" + e.toString());
        } catch (InvocationTargetException e) {
            Log.d(TAG, "dismissKeyguard:" + e.toString());
        }
    }

   /**
     * Query the password quality
     *  @param context is the activity's context.
     *
     *  @return the active password quality.
     */
    public static int getPasswordQuality(Context context) {
        int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        try {
            // This builds LockPatternUtils by reflection with the context and asks for the current
            // user's active quality; any failure leaves the result UNSPECIFIED.
            Class lpu = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor ctor = lpu.getConstructor(new Class[] { Context.class });
            Object aut = ctor.newInstance(context);
            Method gpm = lpu.getMethod("getActivePasswordQuality", int.class);
            Object ret = gpm.invoke(aut, UserHandle.myUserId());
            quality = (Integer) ret;
            if (EulaManager.enabled) {
                Log.d(TAG,
                        "ActivePasswordQuality = 0x" + Integer.toHexString((Integer) ret));
            }

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getKeyguardActivePasswordQuality: " + e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getKeyguardActivePasswordQuality: " + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getKeyguardActivePasswordQuality: " + e);
        } catch (InstantiationException e) {
            Log.e(TAG, "getKeyguardActivePasswordQuality: " + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getKeyguardActivePasswordQuality: " + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getKeyguardActivePasswordQuality: " + e);
        }

        return quality;
    }

    /**
     * Query the minimum password length.
     *  @param context is the activity's context.
     *
     *  @return the min password length.
     */
    public static int getMinPasswordLength(Context context) {
        DevicePolicyManager mDevicePolicyManager =   (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // in case get 0 for initial state, as a safe value, return it as 4
        int passwordLength = mDevicePolicyManager.getPasswordMinimumLength(null);
        // Any reported minimum of 4 or below becomes 4, so 0 returns 4 and 6 returns 6.
        if (passwordLength <= 4) {
            passwordLength = 4;
        }
        if (EulaManager.enabled) {
            Log.d(TAG, "password length = " + passwordLength);
        }
        return passwordLength;
    }

    /**
     * Release the instance. This should be called during the exit of the app.
     */
    public void release() {
        // The dialog is cleaned up before the shared instance is cleared, so the object must not
        // be reused afterwards.
        dialog.cleanUp(true);
        instance = null;
    }



}
