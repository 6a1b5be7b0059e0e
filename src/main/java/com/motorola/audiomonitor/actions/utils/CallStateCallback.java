package com.motorola.audiomonitor.actions.utils;

public interface CallStateCallback {
	/**
	 * Invoked when the call state changes to off-hook.
	 */
	public void onCallStarted();

	/**
	 * Invoked when the call state changes to ringing.
	 */
	public void onCallRinging();
}
