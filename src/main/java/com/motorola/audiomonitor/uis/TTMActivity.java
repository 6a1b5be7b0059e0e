package com.motorola.audiomonitor.uis;

import android.app.FragmentManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.SystemUiUtils;
import com.motorola.audiomonitor.talktome.RecordIndicatorFragment;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import app.voice.actions.CommandResult;

import java.util.ArrayList;

/**
 * Base Activity class to inherit to create "Talk To Me" flow. It hosts the
 * record indicator fragment, the contact and message views and a cancel button.
 */
public abstract class TTMActivity extends TTMBaseActivity implements MonitorCallback {

	private static final String logTag =  "AMonitor." + TTMActivity.class.getSimpleName();
	/**
	 * Static and shared by every instance. It is set in onCreate and onResume and cleared in both
	 * onPause and onStop.
	 */
	public static boolean isForeground = false;
	protected RecordIndicatorFragment talkToMeFragment;
	private FragmentManager fragmentManager;

	private final ActionListener callback = new TtmActionListener(this);
	private SpeakNowAdapter callMonitor;
	private int sessionId;
	private TextView nameView;
	private PhoneStateListener phoneStateListener;
	private TextView secondaryTextView;
	private Button cancelButton;
	private boolean stopped;
	private ListView contactsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aov_ttm);
		isForeground = true;

		final Window window = getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		// 1 is the top of the 0 to 1 range, so everything behind the window is fully dimmed.
		params.dimAmount = 1;
		window.setAttributes(params);
		// Lets the flow appear over the keyguard and wake the screen.
		window.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		fragmentManager = getFragmentManager();
		talkToMeFragment = RecordIndicatorFragment.newInstance();
		fragmentManager.beginTransaction()
				.replace(R.id.mic_frame, talkToMeFragment, null).commit();

		// callMonitor is guarded by this object's monitor here and in onStop. stopRecognizer and
		// releaseResources lock the same object.
		synchronized(this) {
			callMonitor = SpeakNowAdapter.init(this, callback);
		}

		// A negative id means registration failed. finish() called from onCreate skips onStart and
		// onResume, but onDestroy still runs and reports false for this id.
		sessionId = SpeakNowAdapter.registerReceiver(this);
		if (sessionId < 0) {
			synchronized (this) {
				if (callMonitor != null) {
					callMonitor.release(callback);
					callMonitor = null;
				}
			}
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// stopped gates level updates. It is cleared here and set again in onStop and
		// onUserLeaveHint.
		stopped = false;
		isForeground = true;
		SystemUiUtils.collapseStatusBar(this);
		startPhoneListening();
		secondaryTextView = (TextView) findViewById(R.id.secondary_text);
		nameView =  (TextView) findViewById(R.id.name);
		cancelButton =  (Button) findViewById(R.id.cancel_button);
		final String text = getResources().getString(R.string.ui_cancel, getString(R.color.cancel_button_text_color));
		cancelButton.setText(Html.fromHtml(text));
		// Resource id 0 removes the button's background drawable.
		cancelButton.setBackgroundResource(0);
		contactsList = (ListView) findViewById(R.id.call_contacts_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground =false;
		// These also run in the base onStop. Both null their fields after releasing, so the second
		// call does nothing.
		stopRecognizer();
		releaseResources();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground =false;
		stopped = true;
		stopPhoneListening();
		synchronized (this) {
			if (callMonitor != null) {
				// Released with the same listener instance that was passed to init.
				callMonitor.release(callback);
				callMonitor = null;
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		stopped = true;
		// Reports false for this session when the user leaves. onDestroy repeats it, and
		// respondIfCurrent is given the session id to match against.
		SpeakNowAdapter.respondIfCurrent(false, sessionId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpeakNowAdapter.respondIfCurrent(false, sessionId);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onLevel(int level) {
		if (!stopped) {
			// Level updates that arrive after the flow stopped are dropped.
			talkToMeFragment.updateLevel(level);
		}
	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onResult(CommandResult result) {

	}

	@Override
	public void onTimeout(int sessionId) {
		if(talkToMeFragment != null)
			talkToMeFragment.updateLevel(sessionId);
	}

	@Override
	public void onRecognitionStarted() {
		if(EulaManager.enabled)
			Log.d(logTag, "STT onRecognitionStarted: ");
	}

	@Override
	public void onRecognitionError(int errorCode) {
		if (talkToMeFragment != null) {
			talkToMeFragment.setIndicatorState(2);
		}
		stopRecognizer();
	}

	@Override
	public void onRecognitionSuccess(final ArrayList<String> strList) {
		if(EulaManager.enabled)
			Log.d(logTag, "STT onRecognitionSuccess: ");
	}

	@Override
	public void onRmsChanged(float currentRmsDbLevel) {
		if (talkToMeFragment != null) {
			// The cast truncates toward zero, for example 7.8 becomes 7 and -2.5 becomes -2.
			talkToMeFragment.updateLevel((int) currentRmsDbLevel);
		}

	}
	@Override
	public void onSpeechDetected() {
		if (talkToMeFragment != null) {
			talkToMeFragment.setIndicatorState(1);
		}
	}

	protected void fadeIn(final View view, final long duration) {
		// Alpha goes from 0 to 1. With fillAfter, the view keeps the final alpha after the
		// animation ends.
		final AlphaAnimation fadeInAnim = new AlphaAnimation(0f, 1f);
		fadeInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		fadeInAnim.setDuration(duration);
		fadeInAnim.setFillAfter(true);
		view.startAnimation(fadeInAnim);
	}

	protected void fadeOut(final View view, final long duration) {
		// Alpha goes from 0 to 1 and is likewise kept after the end.
		final AlphaAnimation fadeInAnim = new AlphaAnimation(0f, 1f);
		fadeInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		fadeInAnim.setDuration(duration);
		fadeInAnim.setFillAfter(true);
		view.startAnimation(fadeInAnim);
	}


	@Override
	public void finishWithDelay(long delay) {
		super.finishWithDelay(delay);
	}

	/**
	 * Animates the contact photo view over 200 ms.
	 */
	protected void showContactPhoto() {
		fadeIn(getContactPhotoView(), 200);
	}

	/**
	 * Talk to me layout has a Textview to show/update secondary text
	 *
	 * @return secondary text view
	 */
	protected TextView getSecondaryTextView() {
		secondaryTextView = (TextView) findViewById(R.id.secondary_text);
		return secondaryTextView;
	}
	protected TextView getNameView() {
		nameView = (TextView) findViewById(R.id.name);
		return nameView;
	}
	/**
	 * Talk to me layout has a ImageView to show/update Contact photo
	 *
	 * @return contact photo view
	 */
	protected ImageView getContactPhotoView() {
		return (ImageView) findViewById(R.id.contact_photo);
	}
	/**
	 * Talk to me layout has a Textview to show/update its response message
	 *
	 * @return message text view
	 */
	protected TextView getMessageTextView() {
		return (TextView) findViewById(R.id.message_text);
	}
	/**
	 * Talk to me layout has a Button to allow user to cancel this interaction
	 *
	 * @return cancel button
	 */
	protected Button getCancelButton() {
		cancelButton = (Button) findViewById(R.id.cancel_button);
		return cancelButton;
	}

	/**
	 * Talk to me fragment
	 *
	 * @return Record indicator fragment
	 */
	protected RecordIndicatorFragment getTalkToMeFragment() {
		return talkToMeFragment;
	}
	/**
	 * Hides the record indicator fragment.
	 */
	protected void hideTalkToMeFragment() {
		// fragmentManager is set in onCreate, so this must not be called before onCreate.
		fragmentManager.beginTransaction().hide(talkToMeFragment).commit();
	}

	@Override
	protected void onPromptRequested() {
		super.onPromptRequested();
		// The base call runs or queues GoogleSttStartTask first, so DelayedStateTask follows it on
		// the UI thread.
		runOnUiThread(new DelayedStateTask(this));
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
	}
	/**
	 * Attach a telephone state listener for call state changes.
	 */
	private void startPhoneListening() {
		// A new listener replaces the field on every resume. Any previous one is unregistered
		// first, and the latest one is unregistered in onStop.
		stopPhoneListening();
		phoneStateListener = new TtmPhoneStateListener(this);
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	/**
	 * Remove phone state listener.
	 */
	private void stopPhoneListening() {
		if (phoneStateListener != null) {
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// LISTEN_NONE unregisters this listener from call-state updates.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

}
