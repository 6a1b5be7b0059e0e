/*
 * Runs a voice-driven prompt for an incoming call, shown as an overlay above the lock screen.
 * onCreate saves the ringer mode, forces normal audio mode and registers a call-state listener.
 * onResume silences the ringer when the screen is on and posts a CallAcceptPromptTask to the
 * prompt handler. Each spoken prompt goes through speakPrompt, whose response handleResponse
 * routes by eosState: the first stage stores the answer-or-ignore reply in response, and the
 * confirmation stage then answers or ends the call through reflection. shutdown, stopping or an
 * outside touch ends the flow.
 */
package com.motorola.audiomonitor.uis;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.voice.actions.VoiceCommand;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.talktome.PromptState;
import com.motorola.audiomonitor.talktome.TalkToMeUtils;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTMIncomingCallActivity extends TTMBaseActivity {
    static final String TAG = "AMonitor." + TTMIncomingCallActivity.class.getSimpleName();

    /**
     * Listening window for each prompt; speakPrompt hands dispatch this value plus one second, so
     * 5000 becomes a 6000 ms limit.
     */
    private final long timeoutMillis = 5000;//milliseconds
    private final long intervalMillis = 1000;//milliseconds
    WindowManager windowManager;
    AudioManager audioManager;
    int savedRingerMode;
    private PhoneStateListener phoneStateListener;

    View promptView = null;
    /**
     * Slot index shared with showAnswerIgnoreOverlay, which only draws at slot 0, and shutdown,
     * which moves it to slot 3.
     */
    PromptState promptState;
    /**
     * Selects the stage handleResponse runs. It starts null, so it must be set before the first
     * speakPrompt call, because handleResponse calls equals on it.
     */
    PromptType eosState;
    String contactName = "";
    /**
     * Reply from the answer-or-ignore stage, kept so the confirmation stage can act on it after
     * its own prompt finishes.
     */
    private ResponseType response;
    /**
     * Count of unrecognised replies; handleAnswerResponse allows one re-ask before giving up.
     */
    private int retryCount = 0;

    /**
     * One callback instance is passed to every dispatch this activity makes.
     */
    private final ProgressCallback promptCallback = new PromptToneCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overlay window with no dimming; FLAG_WATCH_OUTSIDE_TOUCH is what delivers ACTION_OUTSIDE
        // to onTouchEvent.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        // Wakes the screen and shows the activity over the keyguard, so the prompt is visible
        // while the phone rings on a locked device.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.ttm_focus_stealer);
        // getStringExtra gives null when the extra is absent, which replaces the empty default.
        contactName = getIntent().getStringExtra("com.motorola.audiomonitor.intent.extra.CONTACT_NAME");
        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Captured before silenceRingerIfScreenOn changes the ringer in onResume.
        savedRingerMode = audioManager.getRingerMode();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        registerPhoneListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        silenceRingerIfScreenOn();
        // Without a prompt handler no prompt can run, so the flow ends at once.
        if (getPromptHandler() == null) {
            shutdown();
        } else {
            getPromptHandler().post(new CallAcceptPromptTask(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ringer task is posted here as well as in shutdown, so leaving the activity by any
        // path still queues it.
        scheduleFinish();
        releaseResources();
        unregisterPhoneListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resetOnUiThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch outside the overlay ends the flow without answering or rejecting the call.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (EulaManager.enabled) Log.d(TAG, "The user has touched down on the screen!");
            shutdown();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Partial hints are ignored too; the flow reacts only to the ResponseType returned by
     * dispatch.
     */
    @Override
    public void onPartialResults(ArrayList<String> hints) {
    }

    /**
     * The call is answered through the prompt's spotter, so dictation results are not used.
     */
    @Override
    public void onResults(ArrayList<String> results) {
    }

    @Override
    protected void initializeComponents() {
        promptState = getTalkToMeController();
        // Reset first so repeated initialisation does not stack slots; index 0 is the one
        // showAnswerIgnoreOverlay requires.
        promptState.reset();
        // Register the prompt slots used by this flow.
        promptState.addPrompt(0);
        promptState.addPrompt(1);
        promptState.addPrompt(2);
        promptState.addPrompt(3);
    }

    /**
     * Builds a VoiceCommand around the prompter and dispatches it synchronously, then feeds the
     * returned ResponseType to handleResponse. That can call back into speakPrompt, so a whole
     * conversation runs as nested calls. If there is no prompter it returns without handling any
     * response.
     */
    void speakPrompt(List<String> promptString) {
        VoicePrompter voicePrompter = getPromptController();
        if (voicePrompter == null) {
            return;
        }

        if (EulaManager.enabled) Log.d(TAG, "Prompt String:" + promptString.toString());
        if (EulaManager.enabled) Log.d(TAG, "Prompt String:" + promptString.toString());
        VoiceCommand promptCommand = new VoiceCommand(null, null, voicePrompter, null, null);
        PromptDialog promptDialog = new PromptDialog(this, promptCommand, timeoutMillis, false, true);
        handleResponse(promptCommand.dispatch(eosState, timeoutMillis + 1000, promptDialog, promptString, promptCallback));
    }

    /*
     * Handles any response from the EOS handler
     */
    private void handleResponse(ResponseType responseType) {
        /*
         * Reset the prompt irrespective of the response.
         */

        resetOnUiThread();

        // First stage: record the reply and choose the follow-up prompt.
        if (eosState.equals(PromptType.EOS_CONFIRM_TTM_CALL)) {
            response = responseType;
            handleAnswerResponse(responseType);
        } else if (eosState.equals(PromptType.EOS_CONFIRM_TTM)) {
            // Confirmation stage: it reads the stored first-stage reply, not the response to the
            // confirmation prompt itself. Anything other than positive or negative, such as after
            // the generic error prompt, just shuts down and leaves the call ringing.
            if (response == ResponseType.RESPONSE_POSITIVE) {
                answerCall();
                shutdown();
            } else if (response == ResponseType.RESPONSE_NEGATIVE) {
                rejectCall();
                shutdown();
            } else {
                shutdown();
            }
        } else {
            shutdown();
        }

    }

    /**
     * Positive or negative replies speak a matching confirmation and switch to the EOS_CONFIRM_TTM
     * stage. Otherwise a no-input tone plays and retryCount rises. At 1 the answer-or-ignore
     * question is repeated in the same stage. At 2 a generic error is spoken in the confirmation
     * stage, where the unrecognised stored reply leads to shutdown.
     */
    private void handleAnswerResponse(ResponseType responseType) {
        if (responseType == ResponseType.RESPONSE_POSITIVE) {
            TonePlayer.getInstance().play(R.string.tone_processing);
            String replyPrompt = TalkToMeUtils.getRandomString(this, R.array.prompt_call_answer);
            eosState = PromptType.EOS_CONFIRM_TTM;
            speakPrompt(Arrays.asList(replyPrompt));
        } else if (responseType == ResponseType.RESPONSE_NEGATIVE) {
            String replyPrompt = TalkToMeUtils.getRandomString(this, R.array.prompt_call_ignore);
            eosState = PromptType.EOS_CONFIRM_TTM;
            speakPrompt(Arrays.asList(replyPrompt));
        } else {
            TonePlayer.getInstance().play(R.string.tone_no_input);
            retryCount = retryCount + 1;
            if (retryCount < 2) {
                String replyPrompt = getString(R.string.prompt_did_not_understand_answer_or_ignore);
                eosState = PromptType.EOS_CONFIRM_TTM_CALL;
                speakPrompt(Arrays.asList(replyPrompt));
            } else {
                String replyPrompt = getString(R.string.prompt_recognizer_generic_error);
                eosState = PromptType.EOS_CONFIRM_TTM;
                speakPrompt(Arrays.asList(replyPrompt));
            }
        }
    }

    private void resetOnUiThread() {
        runOnUiThread(new RemoveViewTask(this));
    }

    /**
     * Looks up getITelephony on the runtime class of TelephonyManager and calls it after
     * setAccessible. Reflection errors propagate to answerCall and rejectCall, which catch them.
     */
    private Object getTelephonyService() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        Class c = Class.forName(telMgr.getClass().getName());
        Method mthd = c.getDeclaredMethod("getITelephony");
        if (EulaManager.enabled) Log.d(TAG, "Telephony interface: " + mthd);
        Object telService = null;
        if (mthd != null) {
            mthd.setAccessible(true);
            telService = mthd.invoke(telMgr);
            if (EulaManager.enabled) Log.d(TAG, "Telephony service: " + telService);
        }
        return telService;
    }

    /**
     * The answering method is looked up on the object's runtime class. Any failure is logged and
     * swallowed, and the caller still calls shutdown either way.
     */
    private void answerCall() {
        try {
            // telServiceobj corresponds to ITelephony interface in telephony package.
            Object telServiceObj = getTelephonyService();
            if (telServiceObj != null) {
                Class<?> telServiceClass = telServiceObj.getClass();
                Method answerMethod = telServiceClass.getDeclaredMethod("answerRingingCall");
                if (EulaManager.enabled) Log.d(TAG, "answerMethod: " + answerMethod);
                if (answerMethod != null) {
                    answerMethod.invoke(telServiceObj);
                    // Speaker routing is requested only after the answer call returned without
                    // throwing.
                    enableSpeakerphone();
                } else {
                    if (EulaManager.enabled) Log.d(TAG,
                            "Unable to invoke answerRingingCall() in Telephony service");
                }
            } else {
                if (EulaManager.enabled) Log.d(TAG, "Telephony service object is null");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Telephony manager error ", e);
        }
    }

    /**
     * Ends the call through the service's endCall method, with the same lookup and error handling
     * as answerCall.
     */
    private void rejectCall() {
        try {
            // telServiceobj corresponds to ITelephony interface in telephony package.
            Object telServiceObj = getTelephonyService();
            if (EulaManager.enabled) Log.d(TAG, "telephonyService: " + telServiceObj);
            if (telServiceObj != null) {
                Class<?> telServiceClass = telServiceObj.getClass();
                Method endCallMethod = telServiceClass.getDeclaredMethod("endCall");
                if (EulaManager.enabled) Log.d(TAG, "endCallMethod: " + endCallMethod);
                if (endCallMethod != null) {
                    endCallMethod.invoke(telServiceObj);
                } else {
                    if (EulaManager.enabled) Log.d(TAG,
                            "Unable to invoke endCall() in Telephony service");
                }
            } else {
                if (EulaManager.enabled) Log.d(TAG, "Telephony service object is null");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Telephony manager error ", e);
        }
    }

    private void enableSpeakerphone() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Requests the speaker only when audio has no other route: no wired headset, speaker not
        // already on, Bluetooth SCO off and no Bluetooth headset profile connected.
        if (!AudioCallMonitor.isHeadsetPlugged(getApplicationContext())
                && !audioManager.isSpeakerphoneOn() && !audioManager.isBluetoothScoOn()
                && !AovUtils.isBluetoothProfileConnected(getApplicationContext(),
                        BluetoothProfile.HEADSET)) {
            Intent speakerIntent = new Intent();
            // The speaker is not switched here; the request goes out as a broadcast carrying
            // SPEAKER_STATE true.
            speakerIntent.setAction("com.motorola.audiomonitor.AOV_CALL");
            speakerIntent.putExtra("SPEAKER_STATE", true);
            sendBroadcast(speakerIntent);
            if (EulaManager.enabled) Log.d(TAG, "Turned on speakerphone");
        }
    }

    final void showAnswerIgnoreOverlay() {
        // Drawing only at slot 0 keeps the overlay from being added after shutdown has moved the
        // index to 3.
        if (promptState != null && promptState.getIndex() != 0) {
            if (EulaManager.enabled) Log.d(TAG, "Prompt state mismatch. Returning");
        } else {
            // A non-focusable phone window at the bottom of the screen, so the prompt does not
            // take input focus.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.BOTTOM;
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            promptView = inflater.inflate(R.layout.ttm_answer_ignore, null);
            TextView tv;
            tv = (TextView)promptView.findViewById(R.id.call_answer_ignore);
            // The colour resource string fills both format arguments, and the result is parsed as
            // HTML.
            String promptText = getString(R.string.prompt_incoming_call_say_answer_or_ignore,
                    getString(R.color.incoming_call_bg_color),
                    getString(R.color.incoming_call_bg_color));
            if (EulaManager.enabled) Log.d(TAG, "prompt text " + promptText);
            tv.setText(Html.fromHtml(promptText));
            windowManager.addView(promptView, lp);
            promptView.setOnTouchListener(new TouchActionListener(this));
        }

    }

    public void silenceRingerIfScreenOn() {

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The ringer stays untouched while the screen is off or the activity is finishing.
        if (!isFinishing() && powerManager.isScreenOn()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    public void scheduleFinish() {
        // Posting to the main looper runs the task on the UI thread even when shutdown is called
        // from a prompt thread.
        Handler ringerRestoreHandler = new Handler(Looper.getMainLooper());
        ringerRestoreHandler.post(new RingerRestoreTask(this));
    }

    private void registerPhoneListener() {
        phoneStateListener = new IncomingCallStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (EulaManager.enabled) Log.d(TAG, "Registered phone state listener");
    }

    private void unregisterPhoneListener() {
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            // The field is never cleared, so the calls from shutdown and onStop each pass
            // LISTEN_NONE.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (EulaManager.enabled) Log.d(TAG, "Unregistered phone state listener");
        }
    }

    /**
     * Synchronized because touches, onResume and prompt responses can all call it. Order: mark the
     * flow ended, remove the overlay, queue the ringer task, stop call-state callbacks, then
     * finish the flow.
     */
    final synchronized void shutdown() {
        if (promptState != null) {
            // Slot 3 is the last one registered in initializeComponents and marks the flow as ended.
            promptState.setIndex(3);
        }
        resetOnUiThread();
        scheduleFinish();
        unregisterPhoneListener();
        finishFlow();
    }
}
