/*
 * The step index lives in promptState. speakPrompt speaks a prompt through a VoiceCommand and
 * hands the returned answer straight to handleResponse, and the answer handlers call speakPrompt
 * again, so the conversation runs as a chain of nested calls. The chain ends when handleResponse
 * meets a SEND or ERROR prompt, or when a handler finishes directly. The spoken reply arrives
 * separately through onResults at step 2, and handleSpokenText takes its first result on to
 * confirmation. Contact info from the launch intent is required for the name, prompt and photo.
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
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.talktome.PromptState;
import com.motorola.audiomonitor.talktome.SMSMediatorService;
import com.motorola.audiomonitor.talktome.SmsFlowData;
import com.motorola.audiomonitor.talktome.TalkToMeUtils;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.ContactUtils.ContactInfo;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Voice flow shown after a missed call. It announces the caller, asks whether to send a text,
 * takes the spoken reply, reads it back for confirmation and sends it. Progress is the index of
 * promptState, which handleResponse and onResults switch on.
 */
public class TTMMissedCallSMSActivity extends TTMActivity {
    static final String logTag = "AMonitor." + TTMMissedCallSMSActivity.class.getSimpleName();
    private String phoneNumber;
    private ContactInfo contactInfo;
    /**
     * Counts unrecognized answers in a row, and a second one ends the flow with the generic error
     * prompt. The compose and confirm steps and onError code 7 share this counter, and each
     * accepted answer resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Set to 2 here and in onCreate and not changed anywhere else in this class;
     * startPhoneListening and showPrompt pick the custom missed-call prompt when it is 2.
     */
    private int flowState = 2;
    /**
     * The captured reply, which the confirm and auto-reply handlers send. A non-empty value also
     * tells relaySmsDuringFlow that speech was already taken.
     */
    String spokenText;
    /**
     * Stays -1 until startPhoneListening records when the first prompt went out.
     */
    long lastPromptTime = -1;
    PromptState promptState;
    /**
     * Type of the prompt last passed to speakPrompt; handleResponse uses it to spot the closing
     * SEND and ERROR prompts.
     */
    private PromptType promptType;

    /**
     * Timeout given to each PromptDialog: 5000 ms.
     */
    private final long timeoutMillis = 1000 * 5;

    private final long delayMillis = 1000 * 1;

    /**
     * Step indices matching the five prompts added in initializeComponents, in the same order.
     */
    private final int modeZero = 0;

    private final int modeOne = 1;

    private final int modeTwo = 2;

    private final int modeThree = 3;

    private final int modeFour = 4;

    /**
     * One listener, passed to every dispatch in speakPrompt.
     */
    private final ProgressCallback responseHandler = new StateChangeListener(this);

    private MissedCallSmsQueryTask autoReplyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flowState = 2;
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("com.motorola.audiomonitor.intent.extra.PHONE_NUMBER");
        contactInfo = intent.getParcelableExtra("com.motorola.audiomonitor.intent.extra.CONTACT_INFO");
        // Without contact info the flow is finished at once, since later steps read contactInfo
        // for the name, the prompt and the photo.
        if (contactInfo == null) {
            if (EulaManager.enabled) {
                Log.d(logTag, "Invalid contact info: " + contactInfo);
            }
            finishFlow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        final TextView nameView = getNameView();
        nameView.setText(getContactName());
        final TextView textView = getMessageTextView();
        textView.setVisibility(View.INVISIBLE);
        // The cancel label is a string resource formatted with the cancel text color string, then
        // rendered as HTML on the button.
        String promptString = getResources().getString(R.string.ui_cancel,
                    getString(R.color.cancel_button_text_color));
        if (EulaManager.enabled) {
            Log.d(logTag, "prompt text "+ promptString);
        }
        final Button cancelButton = getCancelButton();
        cancelButton.setText(Html.fromHtml(promptString));
        loadContactPhoto();
        startPhoneListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts at step 0; speaking the question moves on to step 1, where the first answer is taken
     * as a compose answer.
     */
    public void startPhoneListening() {
        promptState.setIndex(0);
        showPrompt(flowState == 2 ?
                getString(R.string.prompt_missed_call_custom, getMissedCallPrompt()) :
                    getString((R.string.prompt_missed_call)));
        lastPromptTime = System.currentTimeMillis();
    }

    /**
     * Posts the spoken question to the prompt handler as a SendTextReplyRunnable. With no handler
     * the flow ends, and when flowState isn't 2 it finishes after 1.5 s instead.
     */
    private void showPrompt(String promptString) {
        if (flowState == 2) {
            final TextView secondaryTextView = getSecondaryTextView();
            String followOnSay =  getResources().getString(R.string.prompt_sms_say_send_text_to_compose);
            secondaryTextView.setText(Html.fromHtml(followOnSay));
            String prompt = promptString;
            Handler handler = getPromptHandler();
            if ( null == handler) {
                finishFlow();
            } else {
                handler.post(new SendTextReplyRunnable(this, prompt));
            }
        } else {
           finishWithDelay(1500);
        }
    }

    @Override
    protected void initializeComponents() {
        // promptState is reset before steps 0 to 4 are added, and startPhoneListening then sets
        // its index to 0.
        promptState = getTalkToMeController();
        promptState.reset();
        promptState.addPrompt(0);
        promptState.addPrompt(1);
        promptState.addPrompt(2);
        promptState.addPrompt(3);
        promptState.addPrompt(4);

    }

    void speakPrompt(List<String> promptText, PromptType type) {
        VoicePrompter voicePrompter = getPromptController();
        // With no prompter the call does nothing and no answer is handled.
        if (null != voicePrompter) {
            if (EulaManager.enabled) {
                Log.d(logTag, "Prompt String:"+ promptText.toString());
            }
            promptType = type;
            VoiceCommand command = new VoiceCommand(null, null, voicePrompter, null, null);
            runOnUiThread(new TalkStateRunnable2(this));
            PromptDialog pd = new PromptDialog(this, command, timeoutMillis, false, true);
            // dispatch returns the user's answer, which is handled right here. A handler that
            // speaks again nests another speakPrompt call inside this one, until a SEND or ERROR
            // prompt closes the chain.
            ResponseType response = command.dispatch(promptType, 6000, pd, promptText, responseHandler);
            handleResponse(response);
        }
    }

    private void handleResponse(ResponseType response) {
        if (EulaManager.enabled) {
            Log.d(logTag , "handleResponse: promptType: "+ promptType +
                      "  UserResponse: "+ response);
        }
        // The ERROR prompt updates the talk state on the UI thread, then reaches the final else
        // below, so it also finishes after 1.5 s.
        if( promptType == PromptType.EOS_CONFIRM_TTM_SMS_ERROR) {
            Runnable runnable = new SetTalkStateRunnable2(this);
            this.runOnUiThread(runnable);
        }
        if( promptType != PromptType.EOS_CONFIRM_TTM_SMS_ERROR && promptType != PromptType.EOS_CONFIRM_TTM_SMS_SEND) {
            Runnable runnable = new HideViewRunnable22(this);
            this.runOnUiThread(runnable);
            // The answer is routed by the current step, not by the prompt type. Example: after a
            // wrong answer at step 1 the REPLY prompt is spoken, the index is still 1, and the
            // next answer goes to handleComposeResponse again.
            int index = promptState.getIndex();
            switch(index) {
            case modeOne:
                handleComposeResponse(response);
                break;
            case modeTwo:
                onPromptRequested();
                break;
            case modeThree:
                handleConfirmResponse(response);
                break;
            case modeFour:
                handleAutoReplyResponse(response);
                break;
            // Step 0, and any unknown step, starts a MissedCallSmsQueryTask with no arguments.
            case modeZero:
            default:
                autoReplyTask = new MissedCallSmsQueryTask(this, this);
                autoReplyTask.execute(new String[0]);
                break;
            }
        }else {
            finishWithDelay(1500);
        }
    }

    final String getMissedCallPrompt() {
        return AovUtils.formatPhoneNumber(phoneNumber, contactInfo.getDisplayName());
    }

    final String getContactName() {
        // Falls back to the formatted phone number when the contact's display name is null or
        // empty.
        return TextUtils.isEmpty(contactInfo.getDisplayName()) ? PhoneNumberUtils
                .formatNumber(phoneNumber)
                : contactInfo.getDisplayName();
    }

    private void handleComposeResponse(ResponseType response) {
        // A yes advances the step and asks for the reply with a COMPOSE prompt, and resets the
        // retry count.
        if (response == ResponseType.RESPONSE_POSITIVE) {
            final PromptState pController = promptState;
            pController.advance();
            runOnUiThread(new ShowResponsePromptRunnable2(this));
            List<String> replyPrompt = Arrays
                    .asList(getString(R.string.prompt_say_your_response));
            speakPrompt(replyPrompt, PromptType.EOS_CONFIRM_TTM_SMS_COMPOSE);
            retryCount = 0;
        } else if (response == ResponseType.RESPONSE_ABORT) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            runOnUiThread(new TalkLaterTextRunnable2(this));
            finishWithDelay(1500);
        } else {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            retryCount++;
            // Example: retryCount goes from 0 to 1 and the question is asked again; the next miss
            // makes it 2, and the ERROR prompt ends the flow.
            if (retryCount < 2) {
                List<String> prompts = Arrays
                        .asList(getString(R.string.prompt_did_not_understand_send_text));
                speakPrompt(prompts, PromptType.EOS_CONFIRM_TTM_SMS_REPLY);
            } else {
                List<String> prompts = Arrays
                        .asList(getString(R.string.prompt_recognizer_generic_error));
                speakPrompt(prompts, PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
            }
        }
    }

    /**
     * Reads only the first recognition result, so results must hold at least one entry. It
     * advances the step and asks the user to confirm the capitalized text.
     */
    void handleSpokenText(ArrayList<String> results) {
        final PromptState pController = promptState;
        pController.advance();
        spokenText = TalkToMeUtils.capitalize(results.get(0));
        runOnUiThread(new SayYesOrNoPromptRunnable(this));
        List<String> sendPrompt = Arrays.asList(getString(
                R.string.prompt_incoming_you_said, spokenText));
        speakPrompt(sendPrompt, PromptType.EOS_CONFIRM_TTM_SMS_CONFIRM);

    }

    private void handleConfirmResponse(ResponseType response) {
        // A yes advances the step, sends spokenText to phoneNumber and speaks the auto-reply text
        // as a SEND prompt, which ends the flow, so handleAutoReplyResponse is not reached on this
        // path.
        if (response == ResponseType.RESPONSE_POSITIVE) {
            final PromptState pController = promptState;
            pController.advance();
            TonePlayer.getInstance().play(R.string.tone_processing);
            runOnUiThread(new SendingAutoReplyTextRunnable(this));
            // Send the reply
            retryCount = 0;
            TalkToMeUtils.sendTextMessage(getApplicationContext(), phoneNumber, spokenText);
            speakPrompt(Arrays.asList(TalkToMeUtils.getAutoReplyText(this)), PromptType.EOS_CONFIRM_TTM_SMS_SEND);
        } else if (response == ResponseType.RESPONSE_NEGATIVE) {
            // A no jumps back to step 2 without clearing spokenText; a new reply from
            // handleSpokenText overwrites it.
            promptState.setIndex(2);
            runOnUiThread(new ResponsePromptRunnable(this));
            retryCount = 0;
            List<String> tempPromptText = new ArrayList<String>();
            String prompt = getString(R.string.prompt_try_again);
            tempPromptText.add(prompt);
            speakPrompt(tempPromptText, PromptType.EOS_CONFIRM_TTM_SMS_COMPOSE);
        } else if (response == ResponseType.RESPONSE_ABORT) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            runOnUiThread(new TalkLaterPromptRunnable2(this));
            finishWithDelay(1500);
        } else {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            retryCount++;
            if (retryCount < 2) {
                List<String> prompts = Arrays
                        .asList(getString(R.string.prompt_did_not_understand_2));
                speakPrompt(prompts, PromptType.EOS_CONFIRM_TTM_SMS_CONFIRM);
            } else {
                List<String> prompts = Arrays
                        .asList(getString(R.string.prompt_recognizer_generic_error));
                speakPrompt(prompts, PromptType.EOS_CONFIRM_TTM_SMS_ERROR);
            }
        }
    }

    /**
     * Ignores the value of response: every answer at this step sends spokenText, records the
     * number and speaks the SEND prompt.
     */
    private void handleAutoReplyResponse(ResponseType response) {
        TonePlayer.getInstance().play(R.string.tone_processing);
        final PromptState pController = promptState;
        pController.advance();
        runOnUiThread(new SendingAutoReplyRunnable(this));
        // Send the reply
        TalkToMeUtils.sendTextMessage(getApplicationContext(), phoneNumber, spokenText);
        retryCount = 0;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The set that getStringSet returns must not be modified, so it is copied before the
        // number is added; a number already present stays as a single entry.
        Set<String> autoReplySentSet = sp.getStringSet(
                "missed_call_autoreply_sent", null);
        if (null == autoReplySentSet) {
            autoReplySentSet = new HashSet<String>();
        } else {
            autoReplySentSet = new HashSet<String>(autoReplySentSet);
        }
        autoReplySentSet.add(phoneNumber);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("missed_call_autoreply_sent", autoReplySentSet);
        // commit writes synchronously, so the record is stored before the closing prompt is
        // spoken.
        editor.commit();
        speakPrompt(Arrays.asList(TalkToMeUtils.getAutoReplyText(this)), PromptType.EOS_CONFIRM_TTM_SMS_SEND);
    }

    @Override
    public void onPartialResults(ArrayList<String> partialResults) {
    }

    @Override
    public void onResults(ArrayList<String> results) {
        // Only step 2 takes recognition results; at any other step they are dropped.
        switch (promptState.getIndex()) {
            case modeTwo:
                // The recognizer is stopped, and then the results are posted to the prompt
                // handler; without a handler the flow ends after 1.5 s.
                stopRecognizer();
                {
                    final Handler handler = getPromptHandler();
                    if(null == handler ) {
                        finishWithDelay(1500);
                    }else {
                        handler.post(new ShowMessagesRunnable(this, results));
                    }
                }
                break;
        }
    }

    /**
     * Code 6 ends the flow after a tone. Code 7 counts a retry and re-prompts once, then reports
     * a recognizer error. Neither code runs without a prompt handler.
     */
    @Override
    public void onError(int error)
    {
        super.onError(error);
        if (error == 6) {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            finishWithDelay(1500);
        } else if (error == 7) {
            // This is the same counter the answer handlers use, so one earlier miss there plus
            // this error reaches the limit of 2.
            retryCount++;
            TonePlayer.getInstance().play(R.string.tone_no_input);
            Handler handler = getPromptHandler();
            if( null == handler ) {
                finishWithDelay(1500);
            }else {
            if (retryCount < 2) {
                handler.post(new NotUnderstoodRunnable(this));
            } else {
                handler.post(new RecognizerErrorRunnable(this));
            }
            }
        }
    }

    private void loadContactPhoto() {
        // Display photo of the contact on the card
        final long photoId = contactInfo.getPhotoId();
        long contactId = contactInfo.getId();
        // Three sources are tried in order: the contact's display photo, then the data row for
        // photoId, then a built-in icon. Each fallback runs only if the ImageView still has no
        // drawable.
        Uri displayPhotoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        Uri dataPhotoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        final ImageView imageView = (ImageView) findViewById(R.id.contact_photo);
        imageView.setImageURI(displayPhotoUri);
        if( null == imageView.getDrawable()) {
            imageView.setImageURI(dataPhotoUri);
        }
        if( null == imageView.getDrawable()) {
            imageView.setImageResource(R.drawable.ic_contact_large);
        }
    }

    public void onCancelButtonClicked(View v) {
        finishFlow();
    }

    /**
     * Example: if two messages arrived after the reply was captured, both are queued, the mediator
     * starts the pending flow unless it is already processing, and this flow ends at once. Before
     * a reply is captured, the list is not queued here and the flow ends after 1.5 s.
     */
    protected void relaySmsDuringFlow(ArrayList<SmsFlowData> smsListDuringFlow) {
        // check the state, if speech was captured earlier, then its a new SMS
        if (!TextUtils.isEmpty(spokenText)) {
            if (EulaManager.enabled) {
                Log.d(logTag, "A new flow needs to start because SMS have occured during the flow span");
            }
            for(int i=0; i < smsListDuringFlow.size(); i++) {
                SmsFlowData flowData = smsListDuringFlow.get(i);
                SMSMediatorService.getFlowQueue().addFlow(flowData);
            }
            if(!SMSMediatorService.isProcessing()) {
                SMSMediatorService.startPendingSmsFlow(this);
            }
            finishFlow();
        }else {
            finishWithDelay(1500);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first, and then the CLOSE transition is applied.
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
