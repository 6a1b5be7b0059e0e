/*
 * Provides the shared lifecycle for Talk To Me screens: subclasses supply initializeComponents,
 * and this base owns a worker and a prompt HandlerThread, an audio focus controller, a screen-off
 * receiver and the recognizer reference. onStart clears leftovers, takes audio focus, starts both
 * threads and queues VoconInitTask on the prompt thread, and onStop cancels recognition, tears the
 * threads down and abandons focus. finishFlow releases resources and posts the close to the UI
 * thread, while finishWithDelay schedules TtmStopTask on the main looper. The static isRunning
 * flag is set on create or resume and cleared on pause or stop.
 */
package com.motorola.audiomonitor.uis;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.motorola.audiomonitor.AudioFocusHelper;
import com.motorola.audiomonitor.AudioRecorder;
import com.motorola.audiomonitor.actions.utils.VoicePrompter;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.talktome.PromptState;
import com.motorola.audiomonitor.talktome.TalkToMeDebugFlags;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import app.speech.SttHelper;
import app.speech.SttListener;
import audio.tts.AovTtsController;

import java.util.ArrayList;

/**
 * This class provides a base for "Talk To Me" flows in AoV. It sets up worker
 * and prompt threads, receives speech recognition callbacks and finishes the
 * flow when the screen turns off or on request.
 */
public abstract class TTMBaseActivity extends ActivityWithGaTracker implements SttListener {

	static final String logTag = "AMonitor."
			+ TTMBaseActivity.class.getSimpleName();
	protected Handler workerHandler;
	protected HandlerThread workerThread;
	protected Handler promptHandler;
	protected HandlerThread promptThread;
	protected AudioRecorder audioMonitorService;
	protected VoicePrompter promptController;
	/**
	 * Guards audioMonitorService during release, apart from the monitor on this that the
	 * synchronized methods take.
	 */
	Object lock = new Object();
	SttHelper recognizerController;
	public static boolean isRunning = false;
	private PromptState talkToMeController;
	private AovTtsController audioFocusController;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
	 * the instance, not just while visible.
	 */
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		this.talkToMeController = PromptState.getInstance();
		initializeComponents();

		// Debug flag is off by default
		TalkToMeDebugFlags.debugEnabled = false;
		// onPause stops and nulls this controller and onResume rebuilds it only when null, so the
		// first resume after onCreate keeps this one.
		this.audioFocusController = new AovTtsController(this);
		this.audioFocusController.start();
		// Register the screen OFF receiver to dismiss the activity
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		releaseResources(); // first cleanup if leftovers exist
		AudioFocusHelper.requestAudioFocus(this);

		// New threads are made on every start because releaseResources quits them and a quit
		// HandlerThread cannot be started again.
		workerThread = new HandlerThread(TTMBaseActivity.class.getSimpleName());
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		// The :1 suffix gives the prompt thread a name distinct from the worker thread.
		promptThread = new HandlerThread(
				TTMBaseActivity.class.getSimpleName() + ":1");
		promptThread.start();
		promptHandler = new Handler(promptThread.getLooper());
		promptHandler.post(new VoconInitTask(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		if (this.audioFocusController == null) {
			this.audioFocusController = new AovTtsController(this);
			this.audioFocusController.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
		// The controller is created in onCreate and recreated in onResume after a pause.
		if (this.audioFocusController != null) {
			this.audioFocusController.stop();
			this.audioFocusController = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;
		// Recognition is cancelled before the threads and prompter are released.
		stopRecognizer();
		releaseResources();
		AudioFocusHelper.abandonAudioFocus(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenOffReceiver);
	}

	abstract protected void initializeComponents();

	@Override
	public void onRecognitionStarted() {
		if(EulaManager.enabled)
			Log.d(logTag, "STT onRecognitionStarted: ");
	}

	@Override
	public void onEndOfSpeech() {
		if (EulaManager.enabled)
			Log.d(logTag, "STT onEndOfSpeech: ");
	}

	@Override
	public void onRecognitionError(int errorCode) {
		stopRecognizer();
	}

	@Override
	public void onRecognitionSuccess(final ArrayList<String> stringList) {
		if(EulaManager.enabled)
			Log.d(logTag, "STT onRecognitionSuccess: ");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {

	}

	@Override
	public void onSpeechDetected() {

	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onRmsChanged(float currentRmsDbLevel) {

	}

	public void finishWithDelay(long delay) {
		if(EulaManager.enabled)
			Log.d(logTag, "Trying to finish flow with a delay.");
		// Posts to the main looper whatever thread calls this; delay is in milliseconds, and even
		// zero defers TtmStopTask to a later message.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new TtmStopTask(this), delay);
	}

	public void finishFlow() {
		if(EulaManager.enabled)
			Log.d(logTag,"System has requested finish flow");
		// Releasing and stopping run on the caller's thread; only CloseActivityTask is moved to
		// the UI thread.
		releaseResources();
		stopRecognizer();
		runOnUiThread(new CloseActivityTask(this));
	}

	protected PromptState getTalkToMeController() {
		return this.talkToMeController;
	}
	protected VoicePrompter getPromptController() {
		return promptController;
	}
	protected Handler getPromptHandler() {
		// Returns null before onStart and after any releaseResources call; the log appears only
		// when EulaManager.enabled is set.
		if (promptHandler == null
				&& EulaManager.enabled) {
			Log.d(logTag, "Null Prompter Handler");
		}
		return promptHandler;
	}

	protected void onPromptRequested() {
		// The recognizer start is always moved to the UI thread; TTMActivity's override calls
		// this, then queues DelayedStateTask.
		runOnUiThread(new GoogleSttStartTask(this));
	}

	protected synchronized void stopRecognizer() {
		// Synchronized on this, like releaseResources; clearing the field makes a second call do
		// nothing.
		if (recognizerController != null) {
			recognizerController.cancel();
			recognizerController.destroy();
			recognizerController = null;
		}
	}

	protected synchronized void releaseResources() {
		// Each member is checked and then nulled, so repeated calls from onStart, onStop and
		// finishFlow do nothing further, and queued messages are dropped before each looper quits.
		if (workerHandler != null) {
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if (this.workerThread != null) {
			this.workerThread.quit();
			this.workerThread = null;
		}
		if (promptHandler != null) {
			promptHandler.removeCallbacksAndMessages(null);
			promptHandler = null;
		}
		if (this.promptThread != null) {
			this.promptThread.quit();
			this.promptThread = null;
		}
		if (promptController != null) {
			promptController.release();
			promptController = null;
		}
		// The recorder is paused and its listeners cleared under lock as well as under this.
		synchronized (lock) {
			if (audioMonitorService != null) {
				audioMonitorService.pause();
				audioMonitorService.clearAllListeners();
				audioMonitorService = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		  super.onBackPressed();
		  TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
	}
}
