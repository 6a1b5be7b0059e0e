/*
 * Static helpers that check a content provider for whether the mode is active, build sender names
 * and time-of-day greetings, pick random prompt strings, send an SMS and record it as sent, and
 * switch the call and SMS broadcast receivers on or off. Their debug logs are written only while
 * EulaManager.enabled is set. The helpers share no state apart from default SharedPreferences
 * keys: say_greeting, which getGreeting reads and clears, and the two autoreply flags that
 * setCallSmsReceiversEnabled removes.
 */
package com.motorola.audiomonitor.talktome;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.TTMActivity;
import com.motorola.audiomonitor.uis.TTMBaseActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class TalkToMeUtils {
    private static final String TAG = "AMonitor." + TalkToMeUtils.class.getSimpleName();

    /**
     * Returns true when the provider has at least one row whose type is the action class name and
     * whose status is 5. A null cursor, no rows or any thrown error gives false, and the finally
     * block closes the cursor on every path.
     */
    public static boolean isTtmModeActive(Context context) {
        Cursor cursor = null;
        boolean bReturn = false;
        try {
            Uri actionsUri = Uri.parse("content://com.motorola.moto.provider/actions");
            String[] projection = new String[] { "status", "key" };
            cursor = context.getContentResolver().query(actionsUri,
                    projection,
                    "type" + " = ?" + " and " + "status" + " = ?",
                    new String[] { "com.motorola.assist.actions.talktome.TalkToMeAction",
                    "5"},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (EulaManager.enabled) {
                        final String keyVal = cursor.getString(cursor.getColumnIndex("key"));
                        Log.d(TAG,"TTM MODE:"+keyVal);
                    }
                    bReturn = true;
                }
            } else {
                Log.d(TAG,"TTM actions cursor null");
            }
        } catch (Throwable e) {
           Log.e(TAG,e+" Error getting TTM active status");
           bReturn = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (EulaManager.enabled) Log.d(TAG,"isTTMModeActive:"+bReturn);
        return bReturn;
    }

    /**
     *
     * @param firstName first name of the sender
     * @param name name of the sender, used when no first name is given
     * @param number phone number of the sender.
     */
    public static String getSenderDisplayName(String firstName, String name, String number) {
        // Uses firstName when it is non-null and non-empty, otherwise name, which may itself be
        // null; AovUtils.formatPhoneNumber combines the chosen name with the number into the
        // returned string.
        final String personName;

        if (firstName != null && !firstName.isEmpty()) {
            if (EulaManager.enabled) Log.d(TAG,"Sender first name was found, returning the " +
                    "sender's first name");
            personName = firstName;
        } else {
            if (EulaManager.enabled) Log.d(TAG,"No sender first name was gotten, so just" +
                                " returning the sender name");
            personName = name;
        }
        return AovUtils.formatPhoneNumber(number, personName);
    }

    /**
     * Returns a greeting only while say_greeting is true (the default when unset), and sets it to
     * false once a greeting is chosen. Hours 0-3 and 20-23 give evening, 4-10 morning and 14-16
     * afternoon. Hours 11-13 and 17-19 give an empty string and leave the preference alone, so a
     * later call in a covered hour can still greet. Example: at 15:30 with the preference unset,
     * the afternoon string is returned and say_greeting becomes false.
     */
    public static String getGreeting(Context context) {
        String sGreeting = "";

        Calendar cal = Calendar.getInstance();
        int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        if(prefs.getBoolean("say_greeting",true)) {
            switch(timeOfDay) {
                case 0: case 1: case 2: case 3:
                    sGreeting = context.getString(R.string.greeting_good_evening);
                    break;
                case 4: case 5: case 6:
                case 7: case 8: case 9: case 10:
                    sGreeting = context.getString(R.string.greeting_good_morning);
                    break;
                case 14: case 15: case 16:
                    sGreeting = context.getString(R.string.greeting_good_afternoon);
                    break;
                case 20: case 21: case 22: case 23:
                    sGreeting = context.getString(R.string.greeting_good_evening);
                    break;
            }
            if (!sGreeting.isEmpty()) {
                editor.putBoolean("say_greeting", false);
                editor.commit();
            }
        }
        return sGreeting;
    }

    public static String getAutoReplyText(Context context) {
        String sMessage = getRandomString(context, R.array.prompt_sending_your_autoreply);
        return sMessage;
    }

    /**
     * Picks one entry uniformly at random; an empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static String getRandomString(Context context, int arrayResId) {
        String[] texts = context.getResources().getStringArray(arrayResId);
        return texts[new Random().nextInt(texts.length)];
    }

    /**
     * A null or empty number or body stops the send with no error to the caller; it is only logged
     * while EulaManager.enabled is set.
     */
    public static final void sendTextMessage(Context context, String number, String body) {

        if (TextUtils.isEmpty(number)) {
            if (EulaManager.enabled) Log.d(TAG,"Cannot send text, invalid phone number: " + number);
            return;
        }
        if (TextUtils.isEmpty(body)) {
            if (EulaManager.enabled) Log.d(TAG,"Cannot send empty text message");
            return;
        }
        if (EulaManager.enabled) Log.d(TAG,"Sending text via sms manager");
        sendBySmsManager(context, number, body);
    }

    /**
     * Splits the message into parts and sends them with no sent or delivery intents, then inserts
     * the number and body into the sent-SMS provider. A NullPointerException from the send is
     * logged, and the insert still runs.
     */
    private static final void sendBySmsManager(Context context, String number, String message) {
        if (EulaManager.enabled) Log.d(TAG,"sendTextBySmsManager: pNumnber:"+number+" Message:"+message);
        final SmsManager sms = SmsManager.getDefault();
        try {
            sms.sendMultipartTextMessage(number, null, sms.divideMessage(message), null, null);
        } catch (NullPointerException e) {
            Log.e(TAG, "NPE in sending multipart message. Is the message divided correctly?");
        }
        ContentValues values = new ContentValues();
        values.put("address", number);
        values.put("body", message);
        final Uri SENT_URI = Uri.parse("content://sms/sent");
        context.getContentResolver().insert(SENT_URI, values);
    }

    /**
     * Uppercases only the first character, using the default locale; an empty string comes back
     * unchanged and a null throws NullPointerException.
     */
    public static final String capitalize(String s) {
        return s.length() > 0? (s.substring(0, 1).toUpperCase(Locale.getDefault())+s.substring(1)) : s;
    }

    /**
     * Disabling removes both autoreply-sent flags; enabling first calls AovUtils.setDspAudioPath
     * with false. In either case both receivers are then switched to the requested state.
     */
    public static void setCallSmsReceiversEnabled(Context context, boolean enabled) {

        if (!enabled) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("missed_call_autoreply_sent");
            editor.remove("incoming_sms_autoreply_sent");
            editor.commit();
        } else {
            AovUtils.setDspAudioPath(context,false);
        }
        setReceiverEnabled(context, IncomingCallReceiver.class, enabled);
        setReceiverEnabled(context, IncomingSmsReceiver.class, enabled);
        if (EulaManager.enabled) Log.d(TAG,"enableCallSMSReceivers:" + enabled);
    }

    /**
     * Sets the component's state explicitly rather than back to its manifest default;
     * DONT_KILL_APP keeps the app process alive across the change.
     */
    public static final void setReceiverEnabled(Context context,
                                                Class<?> pClass,
                                                boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName =
                new ComponentName(context, pClass.getName());
        pm.setComponentEnabledSetting(componentName,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * True if either activity class reports it through its static flag, read without any locking.
     */
    public static boolean isTtmUiActive() {
        return TTMBaseActivity.isRunning || TTMActivity.isForeground;
    }
}
