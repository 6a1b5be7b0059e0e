package com.motorola.audiomonitor.talktome;

import android.app.IntentService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.TTMIncomingCallActivity;
import com.motorola.audiomonitor.uis.TTMMissedCallSMSActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.ContactUtils;
import com.motorola.audiomonitor.utils.ContactUtils.ContactInfo;
import com.motorola.audiomonitor.utils.EulaManager;

import java.lang.reflect.Field;

/**
 * Service that manages the flow of a Incoming Calls. When a phone call is received,
 * the {@link com.motorola.audiomonitor.talktome.IncomingCallReceiver} starts this service.
 * PhoneCallService starts the
 * {@link com.motorola.audiomonitor.uis.TTMIncomingCallActivity} to show the user the incoming call
 * screen.
 */
public class PhoneCallService extends IntentService {
    private static final String TAG = "AMonitor." + PhoneCallService.class
            .getSimpleName();
    /**
     * Set to the application context on every handled intent, and used for the Bluetooth headset
     * check.
     */
    private Context context;

    public PhoneCallService() {
        super(TAG);
    }

    /**
     * Entry point for the PhoneCallService. Handles only the phone state changed intent.
     *
     * @param serviceIntent parameter bundle from IncomingCallReceiver
     */
    @Override
    protected void onHandleIntent(Intent serviceIntent) {
        context = this.getApplicationContext();

        String intentAction = serviceIntent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intentAction)) {
            // While the debug flag is set, phone state changes are ignored and the stored last
            // state is not updated.
            if (!TalkToMeDebugFlags.debugEnabled) {
                handlePhoneState(serviceIntent);
            } else {
                if (EulaManager.enabled) {
                    Log.d(TAG, "Vocon init error , TTM flow abandoned");
                }
            }
        } else {
            if (EulaManager.enabled) {
                Log.d(TAG, "Unknown intent " + serviceIntent.toUri(0));
            }
        }
    }

    /**
     * Does basic checking of current phone states. Launches the UI as appropriate.
     * At a glance, does the following:
     * Checks current and last phone states for a "missed call" use case.
     * If flow criteria met, then start UI.
     * <p/>
     * Check current state. If the state is ringing, then attempt lookup of incoming
     * caller in contacts. Unless a Bluetooth headset is connected,
     * launch TTM incoming call UI.
     *
     * @param serviceIntent parameter bundle for phone states.
     */
    private void handlePhoneState(Intent serviceIntent) {
        SharedPreferences prefs = null;
        Integer newState = null;
        try {
            prefs =
                    PreferenceManager.getDefaultSharedPreferences(this);

            // Get new state from telephony manager
            newState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .getCallState();
            // The previous state comes from preferences because each intent is handled on its own.
            // It defaults to IDLE when nothing has been stored yet. IDLE after RINGING is a missed
            // call, RINGING after IDLE is a new call, and RINGING after OFFHOOK is a waiting call.
            int lastState = getLastCallState(prefs);

            if (EulaManager.enabled) {
                Log.d(TAG, "Call states, new: " + newState + ", last: " + lastState);
            }
            if (newState == TelephonyManager.CALL_STATE_IDLE) {
                // Idle state
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    if (EulaManager.enabled) {
                        Log.d(TAG, "Missed call");
                    }

                    // If the reply option is set to none, we will not do anything for missed call
                    if (isReplyOptionEnabled()) {
                        // A number is stored only when saveIncomingNumber found it in contacts. An
                        // unknown caller gives "" and starts no missed-call flow.
                        String missedCallNumber = getLastIncomingNumber(prefs);
                        if (!TextUtils.isEmpty(missedCallNumber)) {
                            startMissedCallFlow(missedCallNumber);
                        }
                    } else {
                        if (EulaManager.enabled) {
                            Log.d(TAG, "Reply option is none for missed call flow");
                        }
                    }
                } else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (EulaManager.enabled) {
                        Log.d(TAG, "Call Ended");
                    }
                }

                // When phone call ends, clear incoming number
                clearIncomingNumber(prefs);
            } else if (newState == TelephonyManager.CALL_STATE_RINGING) {
                // Ringing state
                // Use the number given by intent
                String number = serviceIntent
                        .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Only the first RINGING after IDLE starts the UI. A repeated RINGING broadcast
                // for the same call has lastState RINGING and does nothing.
                if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                    String contact = null;
                    if (EulaManager.enabled) {
                        Log.d(TAG, "Phone ringing for incoming call");
                    }

                    // Use the number as incoming number to store in preferences
                    saveIncomingNumber(prefs, number);

                    // Get the name of the contact if incoming call is from a contact
                    if (!TextUtils.isEmpty(number)) {
                        ContentResolver contentResolver = getContentResolver();
                        ContactInfo contactInfo = ContactUtils.lookupContact(contentResolver,
                                number);

                        if (contactInfo != null) {
                            contact = contactInfo.getDisplayName();
                        }

                        // Carrier customization for restricted incoming numbers
                        String custId = getBrandOrCustomerId();
                        if (requiresRestrictedReadout(custId)) {
                            // The restricted-number text is only checked for brands listed in the
                            // resource array. The match is a case-sensitive substring test on a
                            // non-empty number.
                            String RESTRICTED_NUMBER_TEXT = "PRIVATE NUMBER";
                            // Check to see whether restricted string is in the incoming caller id
                            if (number.contains(RESTRICTED_NUMBER_TEXT)) {
                                if (EulaManager.enabled) {
                                    Log.d(TAG, "Carrier requires specific readout for " +
                                            "restricted numbers");
                                }
                                contact = getString(R.string.restricted_num);
                            }
                        }
                    } else {
                        contact = getString(R.string.unknown);
                    }

                    // This blocks the service worker thread for 800 ms before the headset check
                    // and the UI start. Later intents wait behind it.
                    SystemClock.sleep(800);

                    // Only start the incoming call UI when no Bluetooth headset is connected
                    if (!AovUtils.isBluetoothProfileConnected(context,
                            BluetoothProfile.HEADSET)) {
                        startIncomingCallActivity(number, contact);
                    }
                } else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // A second call rings during a call: replace the stored incoming number
                    clearIncomingNumber(prefs);
                    // saveIncomingNumber stores nothing for a number not in contacts. Clearing
                    // first means an unknown waiting caller leaves no stored number.
                    saveIncomingNumber(prefs, number);
                }
            } else if (newState == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Offhook state
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    if (EulaManager.enabled) {
                        Log.d(TAG, "Picked up the call");
                    }
                }
            }
            // The state is saved after every branch, including unmatched states, so the next
            // broadcast compares against this one. When an exception is thrown, the state is
            // still saved if it was read.
            saveLastCallState(prefs, newState);
        } catch (Exception ex) {
            // Any exception ends handling. The exception is logged and the state is saved if it
            // was read.
            Log.e(TAG, " Error handling phone call", ex);
            if (prefs != null && newState != null) {
                try {
                    saveLastCallState(prefs, newState);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to save call state", e);
                }
            }
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK replaces any existing task of the activity. A failure to
     * start is logged and swallowed.
     */
    private void startIncomingCallActivity(String number, String contactName) {
        String contact = AovUtils.formatPhoneNumber(number, contactName);
        Intent incomingCallUI = new Intent(getApplicationContext(),
                TTMIncomingCallActivity.class);
        incomingCallUI.putExtra("com.motorola.audiomonitor.intent.extra.CONTACT_NAME", contact);
        incomingCallUI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        incomingCallUI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        incomingCallUI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            startActivity(incomingCallUI);
        } catch (Throwable tr) {
            Log.e(TAG, "Unable to start incoming call flow ", tr);
        }
    }

    /**
     * This is a case-insensitive exact match against the resource list. A null brand never
     * matches, because equalsIgnoreCase(null) returns false.
     */
    private boolean requiresRestrictedReadout(String brand) {
        boolean requiresReadout = false;
        final String[] brandsRequiringRestrictedReadout =
                getResources().getStringArray(R.array.brands_requiring_restricted_number_readout);
        for (int i = 0; i < brandsRequiringRestrictedReadout.length; i++) {
            if (brandsRequiringRestrictedReadout[i].equalsIgnoreCase(brand)) {
                requiresReadout = true;
                break;
            }
        }
        return requiresReadout;
    }

    private int getLastCallState(SharedPreferences prefs) {
        int value = prefs.getInt("last_call_state",
                TelephonyManager.CALL_STATE_IDLE);
        return value;
    }

    /**
     * commit writes synchronously, so the state is persisted before the next intent is processed.
     */
    private void saveLastCallState(SharedPreferences prefs, int newState) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_call_state", newState);
        editor.commit();
    }

    // Save the incoming phone number
    private void saveIncomingNumber(SharedPreferences prefs, String number) {
        // A null or empty number is stored as "", which getLastIncomingNumber treats the same as
        // no number.
        if (TextUtils.isEmpty(number)) {
            number = "";
        } else {
            // if the number is not in contact, return without saving the number
            ContentResolver contentResolver = getContentResolver();
            ContactInfo contactInfo = ContactUtils.lookupContact(contentResolver, number);
            // Returning here leaves any previously stored number untouched.
            if (contactInfo == null) {
                return;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_incoming_call_number", number);
        editor.commit();
    }

    // Clear the stored incoming number
    private void clearIncomingNumber(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("last_incoming_call_number");
        editor.commit();
    }

    /**
     * Reads CUSTOMERID from com.motorola.os.Build by reflection. Any failure, such as a missing
     * class or field, falls back to Build.BRAND.
     */
    private static String getBrandOrCustomerId() {
        // get Build.BRAND value in case we can't find Build.CUSTOMERID
        String custId = Build.BRAND;
        try {
            Class<?> build = Class.forName("com.motorola.os.Build");
            Field f = build.getField("CUSTOMERID");
            custId = (String) f.get(null);
        } catch (Exception e) {
            Log.e(TAG, "CUSTOMERID string not found. Returning BRAND");
            custId = Build.BRAND;
        }
        return custId;
    }

    private boolean isReplyOptionEnabled() {
        return true;
    }

    private String getLastIncomingNumber(SharedPreferences prefs) {
        return prefs.getString("last_incoming_call_number", "");
    }

    /**
     * The missed-call UI starts only for numbers in contacts, when no TTM UI is up and the phone
     * is not off-hook.
     */
    private void startMissedCallFlow(String missedCallNumber) {
        // get contact info to pass in activity
        ContentResolver contentResolver = getContentResolver();
        ContactInfo contactInfo = ContactUtils.lookupContact(contentResolver, missedCallNumber);

        if (contactInfo == null) {
            // If number not in phonebook, do not start flow
            if (EulaManager.enabled) {
                Log.d(TAG, "Missed call from unknown contact");
            }
            return;
        }

        Intent intent = new Intent(getApplicationContext(),
                TTMMissedCallSMSActivity.class);
        intent.putExtra("com.motorola.audiomonitor.intent.extra.PHONE_NUMBER", missedCallNumber);
        intent.putExtra("com.motorola.audiomonitor.intent.extra.CONTACT_INFO", contactInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Do not start because of TTM UIs
            if (!TalkToMeUtils.isTtmUiActive()) {
                // Do not start because of null or in call state
                if (intent != null &&
                        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                                .getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                    startActivity(intent);
                }
            } else {
                if (EulaManager.enabled) {
                    Log.d(TAG, "TTM Flow is active. Missed call flow aborted");
                }
            }
        } catch (Throwable tr) {
            Log.e(TAG, "Unable to start missed call flow ", tr);
        }
    }
}
