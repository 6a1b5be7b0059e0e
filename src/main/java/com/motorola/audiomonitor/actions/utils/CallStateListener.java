/*
 * Copies telephony callbacks into the package-visible fields of its AudioCallMonitor and fans
 * call-state changes out to that monitor's registered CallStateCallback set, calling onCallStarted
 * on off-hook and onCallRinging on ringing; idle updates the state only.
 */
package com.motorola.audiomonitor.actions.utils;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.Iterator;

class CallStateListener extends PhoneStateListener {

	final AudioCallMonitor monitor;

	CallStateListener(AudioCallMonitor audioCallMonitor) {
		this.monitor = audioCallMonitor;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// The number is stored only while ringing, so off-hook and idle leave the last
			// incoming number in place.
			this.monitor.incomingNumber = incomingNumber;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		}
		// The state is stored before any callback runs, so callbacks querying the monitor see the
		// new state.
		this.monitor.callState = state;
		// The set is null after AudioCallMonitor.release(), so events arriving after release only
		// update fields.
		if ((this.monitor.callState == TelephonyManager.CALL_STATE_OFFHOOK)
				&& (this.monitor.callStateListeners != null)) {
			Iterator<CallStateCallback> it = this.monitor.callStateListeners
					.iterator();
			while (it.hasNext()) {
				CallStateCallback callback = it.next();
				callback.onCallStarted();
			}
		} else if ((this.monitor.callState == TelephonyManager.CALL_STATE_RINGING)
				&& (this.monitor.callStateListeners != null)) {
			Iterator<CallStateCallback> it = this.monitor.callStateListeners
					.iterator();
			while (it.hasNext()) {
				CallStateCallback callback = it.next();
				callback.onCallRinging();
			}
		}
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		// A null service state is read by isInService() as in service.
		this.monitor.serviceState = serviceState;
	}
}
