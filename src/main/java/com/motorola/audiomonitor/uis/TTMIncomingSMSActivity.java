/*
 * Runs a spoken conversation for one incoming SMS: it shows the sender, offers to read the message
 * aloud, reads it, offers a reply, takes a dictated reply, confirms it, sends it and records the
 * sender. promptAndListen speaks a prompt, waits for the answer and passes it to handleResponse.
 * handleResponse uses the conversationFlow index to choose a per-state handler, and that handler
 * usually calls promptAndListen again, so the dialogue moves forward through nested calls.
 * retryCount is shared by every state and by onError. Aborts and repeated misunderstandings reset
 * the SMSMediatorService flow queue, so queued SMS flows are dropped as well.
 */
package com.motorola.audiomonitor.uis;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.talktome.PromptState;
import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;
import com.motorola.audiomonitor.talktome.SMSMediatorService;
import com.motorola.audiomonitor.talktome.SmsFlowData;
import com.motorola.audiomonitor.talktome.TalkToMeUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import app.voice.actions.VoiceCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TTMIncomingSMSActivity extends TTMActivity{

    static final String TAG = "AMonitor." + TTMIncomingSMSActivity.class.getSimpleName();

    PromptState conversationFlow;
    /**
     * Starts as the incoming message text. handleDictationResult overwrites it with the dictated
     * reply, which is the text handleConfirmResponse sends.
     */
    String smsText;
    String senderNumber;
    String contactName;
    /**
     * Replaced only by non-empty text, so it stays "" until a recognizer result arrives; it is
     * passed to getSenderDisplayName.
     */
    private String recognizedText = "";
    /**
     * -1 when the intent carried no contact, which onCreate treats as an unknown sender.
     */
    private long contactId;
    private long contactPhotoId;
    private ContactNameTask contactLoadTask;

    SmsInboxQueryTask promptTask;
    SmsListQueryTask pendingTask;

    private int retryCount = 0;
    private int unusedCounter = 0;

    long initialMessageTime;

    long startTime = -1;
    long lastEventTime = -1;

    private final long promptTimeoutMs = 5000;
    private final long retryDelayMs = 1000;
    /**
     * These values are the prompt indices registered in initializeComponents and compared against
     * conversationFlow.getIndex() to route each answer.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_READ = 1;
    private final int STATE_COMPOSE = 2;
    private final int STATE_CONFIRM = 3;
    private final int STATE_SEND = 4;
    private final int STATE_DONE = 5;

    int maxRetries = 2;

    /**
     * Written by promptAndListen just before dispatch, so while handleResponse runs for that call
     * it matches the promptType argument.
     */
    private PromptType promptType;

    /**
     * Built once in the constructor and passed to every dispatch made by promptAndListen.
     */
    private final ProgressCallback recognitionCallback;

    public TTMIncomingSMSActivity() {
        recognitionCallback = new SmsStateToneCallback(this);
    }

    /**
     * Package-level entry points that take the activity explicitly, so other classes in the
     * package can reach these methods, including the private handleDictationResult.
     */
    static void accessSetRecognizedText(TTMIncomingSMSActivity activity, String text) {
        activity.setRecognizedText(text);
    }

    static void accessHandleDictationResult(TTMIncomingSMSActivity activity, ArrayList<String> results) {
        activity.handleDictationResult(results);
    }

    static void accessPromptAndListen(TTMIncomingSMSActivity activity, List<String> prompt, PromptType confirmationType) {
        activity.promptAndListen(prompt, confirmationType);
    }

    static void accessOnSmsQueryComplete(TTMIncomingSMSActivity activity, String previousSmsText) {
        activity.onSmsQueryComplete(previousSmsText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All sender and contact data comes from intent extras; the long extras default to -1 when
        // absent.
        Intent i = getIntent();

        smsText = i.getStringExtra("message");
        senderNumber = i.getStringExtra("sender");

        initialMessageTime = i.getLongExtra("initialMessageTime", -1);
        contactId = i.getLongExtra("contactId", -1);
        contactName = i.getStringExtra("contactName");
        contactPhotoId = i.getLongExtra("contactPhotoId", -1);

        startTime = System.currentTimeMillis();

        if (EulaManager.enabled) {
            Log.d(TAG, "New incoming SMS with info:");
            Log.d(TAG, "--- Initial message time:" + initialMessageTime);
            Log.d(TAG, "--- Contact ID:" + contactId);
            Log.d(TAG, "--- Contact photo ID:" + contactPhotoId);
        }

        // A known contact has its name loaded asynchronously. An unknown one gets the localized
        // unknown-sender label right away, so onResume always has a display name to set when the
        // lookup is skipped.
        if (contactId != -1) {
            contactLoadTask = new ContactNameTask(this, this, contactId);
            contactLoadTask.execute(new String[0]);
        } else {
            contactName = getResources().getString(R.string.ui_unknown_sender);

            if (EulaManager.enabled) {
                Log.d(TAG, "This sender is unknown.");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resource text is parsed as HTML so its markup is shown as styled text.
        getSecondaryTextView().setText(Html.fromHtml(getResources().getString(R.string.prompt_sms_say_read_it_to_me_or_ignore)));
        getNameView().setText(contactName);

        getMessageTextView().setVisibility(View.INVISIBLE);

        loadContactPhoto();

        // Used as the post delay: 0 ms normally, 1000 ms when a headset is plugged in, which gives
        // the prompt task a later start.
        int headSetPlugged = 0;

        if (AudioCallMonitor.isHeadsetPlugged(this)) {
            headSetPlugged = 1000;
        }

        // Without a prompt handler the conversation cannot be started, so the flow ends at once.
        if (getPromptHandler() == null) {
            finishFlow();
        } else {
            getPromptHandler().postDelayed((new SmsPromptTask(this)), headSetPlugged);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void setRecognizedText(String t) {
        if (t != null && !t.isEmpty()) {
            recognizedText = t;
        }
    }

    @Override
    protected void initializeComponents() {
        // Clears any earlier state, then registers the six state indices in order, IDLE (0)
        // through DONE (5).
        conversationFlow = getTalkToMeController();
        conversationFlow.reset();
        conversationFlow.addPrompt(STATE_IDLE);
        conversationFlow.addPrompt(STATE_READ);
        conversationFlow.addPrompt(STATE_COMPOSE);
        conversationFlow.addPrompt(STATE_CONFIRM);
        conversationFlow.addPrompt(STATE_SEND);
        conversationFlow.addPrompt(STATE_DONE);
    }

    void promptAndListen(List<String> prompt, PromptType confirmationType) {
        VoicePrompter prompter = getPromptController();
        RecordIndicatorFragment progressIndicator = getTalkToMeFragment();

        if (prompter != null) {

            if (EulaManager.enabled) {
                Log.d(TAG, "Prompt String:" + prompt.toString());
            }

            ResponseType response;

            // turnDelay (6000 ms) goes to dispatch and timeout (5000 ms) to the PromptDialog.
            long turnDelay = 6 * 1000;
            long timeout = 5000;

            promptType = confirmationType;

            VoiceCommand command = new VoiceCommand(null, null, prompter, null, null);

            runOnUiThread(new TalkStateRunnable(this, progressIndicator));

            PromptDialog dialog = new PromptDialog(this, command, timeout, false, true);
            // dispatch returns the user's answer and handleResponse runs on the same call, so each
            // handler's follow-up prompt nests inside this call.
            response = command.dispatch(confirmationType, turnDelay, dialog, prompt, recognitionCallback);
            handleResponse(confirmationType, response);
        }
    }

    private void handleResponse(PromptType promptType, ResponseType response) {
        if (EulaManager.enabled) {
            Log.d(TAG, "handleResponse: promptType: " + promptType + "  UserResponse: " + response);
        }

        // After the generic error prompt, the talk-state UI is set on the UI thread before the
        // flow closes.
        if (this.promptType == PromptType.EOS_CONFIRM_TTM_SMS_ERROR) {
            runOnUiThread(new SetTalkStateRunnable(this));
        }

        // ERROR and SEND are final prompts: whatever the answer, the flow finishes after 1.5 s and
        // no state handler runs.
        if ((promptType == PromptType.EOS_CONFIRM_TTM_SMS_ERROR)
                || (promptType == PromptType.EOS_CONFIRM_TTM_SMS_SEND)) {
            finishWithDelay(1500);// teminate flow!
            return ;
        }

        runOnUiThread(new HideViewRunnable2(this));

        // Routing depends on the current index. IDLE handles the read question, COMPOSE the reply
        // offer, SEND the confirmation, and DONE records the auto-reply; READ and CONFIRM take no
        // action here.
        switch (conversationFlow.getIndex()) {

            case STATE_IDLE:
                handleReadResponse(response);
                break;

            case STATE_COMPOSE:
                handleComposeResponse(response);
                break;

            case STATE_READ:
            case STATE_CONFIRM:
                break;

            case STATE_SEND:
                handleConfirmResponse(response);
                break;

            case STATE_DONE:
                recordAutoReplySent(response);
                break;

            default:
                finishWithDelay(1500);
                break;
        }
    }

    private void handleReadResponse(ResponseType response) {
        // Positive moves the flow on and speaks two prompts back to back: the message with the
        // sender's display name, then the offer to send a reply, listened to as REPLY.
        if (response == ResponseType.RESPONSE_POSITIVE) {
            conversationFlow.advance();

            runOnUiThread(new ClearTextRunnable(this));

            retryCount = 0;
            List<String> prompt = new ArrayList<String>();
            prompt.add(getString(R.string.prompt_incoming_read_message,
                    TalkToMeUtils.getSenderDisplayName(recognizedText, contactName, senderNumber)
                    , smsText));

            prompt.add(getString(R.string.prompt_incoming_sms_send_text2,
                    TalkToMeUtils.getSenderDisplayName(recognizedText, contactName, senderNumber)));
            promptAndListen(prompt, PromptType.EOS_CONFIRM_TTM_SMS_REPLY);
        } else if (response == ResponseType.RESPONSE_ABORT) {
            // Abort plays the no-input tone, shows the talk-later prompt, schedules the finish and
            // clears the queue, so no pending SMS flows follow.
            TonePlayer.getInstance().play(R.string.tone_no_input);
            runOnUiThread(new TalkLaterPromptRunnable(this));
            finishWithDelay(1500);
            SMSMediatorService.getFlowQueue().reset();
        } else {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            retryCount++;
            // retryCount is shared by every state and by onError. It is reset to 0 on each
            // positive advance. The first unclear answer re-prompts and the second ends with the
            // generic error.
            if (retryCount < 2) {
                promptAndListen(Arrays.asList(getString(R.string.prompt_did_not_understand)),
                        PromptType.EOS_CONFIRM_TTM_SMS_LISTEN);
            } else {
                String MESSAGE = getString(R.string.prompt_recognizer_generic_error);
                SMSMediatorService.getFlowQueue().reset();

                promptAndListen(Arrays.asList(MESSAGE), PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
            }
        }
    }

    private void handleComposeResponse(ResponseType response) {
        // Positive asks the user to say the reply, listened to as COMPOSE.
        if (response == ResponseType.RESPONSE_POSITIVE) {

            conversationFlow.advance();
            runOnUiThread(new ShowResponsePromptRunnable(this));
            retryCount = 0;
            promptAndListen(Arrays.asList(getString(R.string.prompt_say_your_response)),
                    PromptType.EOS_CONFIRM_TTM_SMS_COMPOSE);
        } else if (response == ResponseType.RESPONSE_ABORT) {
            TonePlayer.getInstance().play(R.string.tone_no_input);

            runOnUiThread(new TalkLaterTextRunnable(this));
            finishWithDelay(1500);
            SMSMediatorService.getFlowQueue().reset();
        } else {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            retryCount++;
            // Same two-strike rule as the read step: one unclear answer re-asks the reply question
            // as REPLY, and a second ends with the generic error.
            if (retryCount < 2) {
                promptAndListen(Arrays.asList(getString(R.string.prompt_did_not_understand_send_text)),
                        PromptType.EOS_CONFIRM_TTM_SMS_REPLY);
            } else {
                SMSMediatorService.getFlowQueue().reset();

                promptAndListen(Arrays.asList(getString(R.string.prompt_recognizer_generic_error)),
                        PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
            }
        }
    }

    private void handleDictationResult(ArrayList<String> results) {
        // Only the first recognizer alternative is kept, capitalized, and it replaces smsText,
        // which is then read back as "you said" and confirmed with a CONFIRM prompt.
        conversationFlow.advance();
        smsText = TalkToMeUtils.capitalize(results.get(0));

        runOnUiThread(new SmsReadyUiTask(this));
        promptAndListen(Arrays.asList(getString(R.string.prompt_incoming_you_said, smsText)),
                PromptType.EOS_CONFIRM_TTM_SMS_CONFIRM);
    }

    private void handleConfirmResponse(ResponseType response) {
        if (response == ResponseType.RESPONSE_POSITIVE) {
            conversationFlow.advance();
            runOnUiThread(new SendingAutoReplyUiTask(this));

            retryCount = 0;

            // Sends the confirmed dictated text to the original sender, then speaks the auto-reply
            // text with a SEND prompt, which handleResponse treats as final.
            TalkToMeUtils.sendTextMessage(this, senderNumber, smsText);
            promptAndListen(Arrays.asList(TalkToMeUtils.getAutoReplyText(this)),
                    PromptType.EOS_CONFIRM_TTM_SMS_SEND);
        } else if (response == ResponseType.RESPONSE_NEGATIVE) {
            //Again
            conversationFlow.setIndex(STATE_CONFIRM);
            runOnUiThread(new PromptResponseUiTask(this));

            retryCount = 0;
            List<String> prompt = new ArrayList<String>();
            prompt.add(getString(R.string.prompt_try_again));
            promptAndListen(prompt, PromptType.EOS_CONFIRM_TTM_SMS_COMPOSE);
        } else if (response == ResponseType.RESPONSE_ABORT) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            runOnUiThread(new TalkLaterUiTask(this));
            finishWithDelay(1500);
            SMSMediatorService.getFlowQueue().reset();
        } else {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            retryCount++;
            // The two-strike rule again: the first unclear answer re-asks the confirmation as
            // CONFIRM, and the second ends the flow with the generic error.
            if (retryCount < 2) {
                promptAndListen(Arrays.asList(getString(R.string.prompt_did_not_understand_2)),
                        PromptType.EOS_CONFIRM_TTM_SMS_CONFIRM);
            } else {
                SMSMediatorService.getFlowQueue().reset();

                promptAndListen(Arrays.asList(getString(R.string.prompt_recognizer_generic_error)),
                        PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
            }
        }
    }

    /**
     * Adds the sender number to the "incoming_sms_autoreply_sent" string set. A number already
     * present leaves the set unchanged, and commit writes it synchronously.
     */
    private void recordAutoReplySent(ResponseType response) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        retryCount = 0;
        Set<String> noResponsePopups = prefs.getStringSet("incoming_sms_autoreply_sent", null);
        if (noResponsePopups == null) {
            noResponsePopups = new HashSet<String>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            noResponsePopups = new HashSet<String>(noResponsePopups);
        }
        noResponsePopups.add(senderNumber);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("incoming_sms_autoreply_sent", noResponsePopups);
        editor.commit();
    }

    @Override
    public void onResults(ArrayList<String> results) {
        // Recognizer results are acted on only at STATE_CONFIRM, where they are posted to the
        // prompt handler. In every state the recognizer is stopped first.
        switch (conversationFlow.getIndex()) {
            case STATE_CONFIRM:
                stopRecognizer();
                if (getPromptHandler() == null) {
                    finishWithDelay(1500);
                } else {
                    getPromptHandler().post(new SmsListTask(this, results));
                }
                break;
            default:
                stopRecognizer();
                break;
        }
    }

    @Override
    public void onPartialResults(ArrayList<String> results) {
    }

    @Override
    public void onError(int error) {
        super.onError(error);

        // Code 6 ends the flow after the tone. Code 7 counts as an unclear answer under the same
        // two-strike rule as the handlers, using the same retryCount. Any other code gets only the
        // base-class handling.
        if (error == 6) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            finishWithDelay(1500);
        } else if (error == 7) {
            retryCount++;

            TonePlayer.getInstance().play(R.string.tone_no_input);
            Handler h = getPromptHandler();
            if (h == null) {
                finishWithDelay(1500);
                return;
            }

            if (retryCount < 2) {
                h.post(new NotUnderstoodPromptTask(this));
            } else {
                h.post(new RecognizerErrorPromptTask(this));
            }
        }
    }

    private void loadContactPhoto() {
        Uri contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        ImageView photoView = (ImageView) findViewById(R.id.contact_photo);
        // The default picture is set first, so it stays visible until the asynchronous
        // ContactPhotoTask replaces it.
        photoView.setImageResource(R.drawable.ic_default_user);
        new ContactPhotoTask(this, this, photoView, contactUri).execute(new ImageView[0]);

        if (EulaManager.enabled) {
            Log.d(TAG, "Setting the user photo");
        }
    }

    void onSmsQueryComplete(String previousSmsText) {
        if (EulaManager.enabled) {
            Log.d(TAG, "SMS Loaded");
        }

        // Takes the queried text only when it is non-empty and extends the current text. For
        // example, smsText "See you" with previousSmsText "See you at 5" becomes "See you at 5",
        // while an unrelated text is ignored.
        if (!previousSmsText.isEmpty() && previousSmsText.startsWith(smsText)) {
            if (EulaManager.enabled) {
                Log.d(TAG, "Queued SMS query complete!");
            }

            smsText = previousSmsText;
        }
    }

    public void onCancelButtonClicked(View v) {

        // Unlike restartFlowForNewSms, a manual cancel also clears the flow queue, so pending SMS
        // flows do not start.
        finishFlow();
        SMSMediatorService.getFlowQueue().reset();
    }

    protected void restartFlowForNewSms(ArrayList<SmsFlowData> pendingSms) {

        // With message text present, every pending SMS is queued in list order and the mediator is
        // started only if it is not already processing, so a second run is not launched. The
        // current flow then closes at once instead of after the 1.5 s delay.
        if (!smsText.isEmpty()) {
            if (EulaManager.enabled) {
                Log.d(TAG, "A new flow needs to start because SMS have occured during the flow span");
            }

            for (int i = 0; i < pendingSms.size(); i++) {
                SmsFlowData data = pendingSms.get(i);
                SMSMediatorService.getFlowQueue().addFlow(data);
            }
            if (!SMSMediatorService.isProcessing()) {
                SMSMediatorService.startPendingSmsFlow(this);
            }
            finishFlow();
        } else {
            finishWithDelay(1500);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close transition is applied after the base back handling.
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }

}
