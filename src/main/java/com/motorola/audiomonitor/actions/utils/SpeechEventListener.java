/*
 * Speech playback callbacks; onStart and onDone are called by SpeechCallbackTask.
 */
package com.motorola.audiomonitor.actions.utils;

public interface SpeechEventListener {
	void onDone();
	void onStart();
	void onError();
}
