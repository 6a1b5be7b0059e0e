package com.motorola.audiomonitor.talktome;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.motorola.audiomonitor.uis.TTMIncomingSMSActivity;
import com.motorola.audiomonitor.utils.EulaManager;

/**
 * IntentService responsible for controlling the entry to respond to voice SMS.
 * <p/>
 * Provides queueing support for handling multiple SMS messages.
 * <p/>
 * Responds to the following intents:
 * - {@code android.provider.Telephony.SMS_RECEIVED}
 */
public class SMSMediatorService extends IntentService {
    /**
     * Captured once at class load. FlowQueue.reset() drops the singleton, but its list is static,
     * so this reference still sees the same queue.
     */
    private static FlowQueue flowQueue = FlowQueue.getInstance();
    /**
     * Overwritten by each handled message. Holds the last parsed body and sender.
     */
    private String messageBody = "";
    private String senderAddress = "";
    /**
     * True while the service is alive; when it ends it resets the queue.
     */
    private static boolean processing;

    /**
     * Construct an {@code SMSMediatorService} instance.
     */
    public SMSMediatorService() {
        super("SMSMediatorService");
        // With redelivery on, if the process dies before onHandleIntent returns, the service is
        // restarted and the intent delivered again.
        setIntentRedelivery(true);
    }

    /**
     * Process the incoming intent and decide whether to start the SMS flow that leads to
     * {@code TTMIncomingSMSActivity}.
     *
     * @param serviceIntent parameters bundle from IncomingSmsReceiver
     */
    @Override
    protected void onHandleIntent(Intent serviceIntent) {
        if (EulaManager.enabled) {
            Log.d("SMSMediatorService", "On handle intent: " + serviceIntent);
        }
        String intentAction = null;

        if (serviceIntent != null) {
            intentAction = serviceIntent.getAction();
            if (intentAction != null) {
                // Runs for any non-null action before the action is checked. It writes the same
                // "last_call_state" key that PhoneCallService reads as the previous call state.
                recordCallState();
                if (intentAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
                    Bundle bundle = serviceIntent.getExtras();
                    if (bundle != null) {
                        try {
                            // A missing pdus extra throws here and is caught below. Only pdus[0]
                            // is parsed, so a multi-part message contributes only its first part.
                            final Object[] pdus = (Object[]) bundle.get("pdus");
                            final SmsMessage[] messages = new SmsMessage[pdus.length];

                            if (messages.length > 0) {
                                // Handle only the first one (0) from the incoming sms; ignore
                                // subsequent packets.
                                messages[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);

                                senderAddress = messages[0].getOriginatingAddress();
                                messageBody = messages[0].getMessageBody();

                                if (TalkToMeUtils.isTtmUiActive()) {
                                    if (EulaManager.enabled) {
                                        Log.d("SMSMediatorService", "There's already a flow. Do " +
                                                "nothing.");
                                    }
                                } else {
                                    Context context = getApplicationContext();
                                    TelephonyManager manager = (TelephonyManager) context
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    AudioManager audioManager =
                                            (AudioManager) context.getSystemService(Context
                                                            .AUDIO_SERVICE);
                                    // A call counts as active only when telephony is off-hook and
                                    // audio is in call mode. In that case the SMS is dropped, not
                                    // queued.
                                    boolean isCallActive = (manager.getCallState()
                                            == TelephonyManager.CALL_STATE_OFFHOOK
                                            && audioManager.getMode() == AudioManager.MODE_IN_CALL);
                                    // Don't parse and proceed if received an SMS in call
                                    boolean parseMessage = !(isCallActive);

                                    // Start SMS flow here
                                    if (parseMessage) {
                                        // The lookup runs asynchronously, so the log below can
                                        // appear before the activity starts.
                                        startSmsLookup(context, messageBody, senderAddress,
                                                System.currentTimeMillis());
                                        if (EulaManager.enabled) {
                                            Log.d("SMSMediatorService", "There's no active flow. " +
                                                    "Start the SMS flow");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while parsing drops this message.
                            Log.e("SMSMediatorService" + "Something failed with getting the text " +
                                    "messaging text", e.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        processing = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // An IntentService is destroyed once its pending intents are handled, so the queue and
        // greeting are reset after each batch.
        super.onDestroy();
        processing = false;

        // Reset flow queue.
        getFlowQueue().reset();
        // Resets the "greeting" for the next time TTM loads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SMSMediatorService
                .this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("say_greeting", true);
        editor.commit();
    }

    /**
     * Record the current call state in the {@code SharedPreferences}. Called when a message has
     * been received; allows receiver to keep track of current state.
     */
    private void recordCallState() {
        int callState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .getCallState();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_call_state", callState);
        editor.commit();
    }

    /**
     * Start the SMS flow for the current queued message, then remove the first
     * entry of the queue.
     *
     * @param context Context
     */
    public static void startPendingSmsFlow(Context context) {
        // Requires a non-empty queue. getCurrent reads position 0, so the entry started is the
        // same one removeFirst then removes.
        SmsFlowData message = getFlowQueue().getCurrent();
        startSmsLookup(context, message.getMessage(), message.getAddress(),
                message.getInitialMessageTime());
        getFlowQueue().removeFirst();
    }

    /**
     * Look up the contact presumed as the sender for the SMS message. Then starts Voice
     * Enabled SMS activity.
     *
     * @param context            Context
     * @param message            Text message from incoming message
     * @param sender             Phone number of the sender
     * @param initialMessageTime Time of broadcast receipt
     */
    public static void startSmsLookup(Context context, String message, String sender,
                                      long initialMessageTime) {

        if (EulaManager.enabled) {
            Log.d("SMSMediatorService", "Starting SMS flow with at starttime: " +
                    initialMessageTime);
        }

        // Do a contact lookup, and call into startSmsFlow when results are available
        ContactLookupTask lookup = new
                ContactLookupTask(context, message, sender, initialMessageTime);
        // The contact query runs in the background, and onPostExecute calls startSmsFlow with
        // retry allowed.
        lookup.execute();
    }

    /**
     * Pass the incoming SMS data to activity, if a flow is not already active. If one
     * IS active, retry once later when allowed, else abandon the attempt
     *
     * @param context            Context
     * @param message            Text message from incoming message
     * @param sender             Phone number of the sender
     * @param initialMessageTime Time of broadcast receipt
     * @param contactId          Contact ID
     * @param contactName        Contact Name
     * @param contactPhotoId     Contact Photo ID
     * @param allowRetry         Will retry once more after 300ms when TTM UI is active
     */
    static void startSmsFlow(Context context, String message, String sender,
                             long initialMessageTime, long contactId, String contactName,
                             long contactPhotoId, boolean allowRetry) {
        // Only the message time gates the start. A sender not found in contacts still arrives here
        // with contactId -1 and an empty name.
        if (initialMessageTime > 0) {
            if (EulaManager.enabled) {
                Log.d("SMSMediatorService", "If no flow is active, attempting to start one now...");
            }
            Intent intent = new Intent(context, TTMIncomingSMSActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("sender", sender);
            intent.putExtra("initialMessageTime", initialMessageTime);
            intent.putExtra("contactId", contactId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("contactPhotoId", contactPhotoId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Do not start because of TTM ui flag
            if (!TalkToMeUtils.isTtmUiActive()) {
                try {
                    if (EulaManager.enabled) {
                        Log.d("SMSMediatorService", "Triggering SMS flow at starttime: " +
                                initialMessageTime);
                    }
                    context.startActivity(intent);
                } catch (Throwable tr) {
                    Log.e("SMSMediatorService", "Unable to start SMS flow ", tr);
                }
            } else {
                if (allowRetry) {
                    // Take one more shot at starting
                    new Handler().postDelayed(
                            new DelayedRetry(context, message, sender, initialMessageTime,
                                    contactId, contactName, contactPhotoId), 300);
                }
            }
        } else {
            if (EulaManager.enabled) {
                Log.d("SMSMediatorService", "The contact was not in the phone book or " +
                        "otherwise invalid. Returning");
            }
        }
    }

    public static boolean isProcessing() {
        return processing;
    }

    public static FlowQueue getFlowQueue() {
        return flowQueue;
    }
}
