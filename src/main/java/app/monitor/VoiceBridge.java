/*
 * Static bridge to the bound voice service. bind hands VoiceServiceConnection to the system, which
 * later fills connection and connected and registers callback as the listener. execute sends each
 * request bundle one of three ways: local requests are answered at once, requests with no usable
 * input type are rejected, and the rest are forwarded to the service.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.motorola.voice.VineListener;
import com.motorola.voice.VineServiceStub;

import app.util.LogUtil;

import java.util.ArrayList;

public final class VoiceBridge {
	static String TAG = "AMonitor." + VoiceBridge.class.getSimpleName();
	/**
	 * Written by VoiceServiceConnection without locking; only connected is guarded by the class
	 * lock.
	 */
	static VineServiceStub connection = null;
	static boolean connected = false;
	static MonitorThread dispatcher = MonitorThread.getInstance();
	
	private static ServiceConnection serviceConnection = new VoiceServiceConnection();
	
	static VineListener callback = new FeedbackHandler();
	
	private VoiceBridge() {
		dispatcher = MonitorThread.getInstance();
	}
	
	public synchronized static boolean isConnected() {
		return connected;
	}
	
	public synchronized static void bind(Context context) {
		context.bindService(new Intent("com.motorola.audiomonitor.VineService")
							.setClassName(context, "com.motorola.voice.VineService"),
							serviceConnection, 
							Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unregisters the listener but keeps connection. onServiceDisconnected clears connection
	 * afterwards.
	 */
	public static void disconnect() {
		try {
			if (connection != null) connection.setListener((VineListener) null);
		} catch (RemoteException e) {
			LogUtil.error(TAG, "Exception in disconnecting vine - " + e.toString());
		}
		synchronized(VoiceBridge.class) {
			connected = false;
		}
	}
	
	public static void execute(Bundle input) {
		Message output = new Message();
		VineResult result = new VineResult();

		// local input and output are answered directly instead of going to the service
		if (input.getInt("DIALOG_MANAGER_INPUT_TYPE", InputTypeMap.getInputType("LOCAL_IN"))  == InputType.LOCAL_IN.getValue() ||
				input.getInt("DIALOG_MANAGER_INPUT_TYPE", InputTypeMap.getInputType("LOCAL_OUT"))  == InputType.LOCAL_OUT.getValue()) { 

			ArrayList<String> resValueList = new ArrayList<String>();
			// The reply carries exactly one match, the bundle's RESOURCE_CONTENT_VALUE, which may
			// be null.
			resValueList.add(input.getString("RESOURCE_CONTENT_VALUE",null));
			result.setMatches(resValueList);
			output.what = MonitorThread.RESULT_FROM_VINE;
			result.setCode(FeedbackCode.EXECUTE_LOCALLY);
			output.obj = result;
			dispatcher.sendMessage(output);
		} else {

			// A missing type reads as -1, so it is rejected here along with every value up to
			// DM_INPUT_TYPE_UNKNOWN.
			if (input.getInt("DIALOG_MANAGER_INPUT_TYPE", -1) <= InputType.DM_INPUT_TYPE_UNKNOWN.getValue()) {
				output.what = MonitorThread.RESULT_FROM_VINE;
				result.setCode(FeedbackCode.INVALID_INPUT);
				output.obj = result;
				dispatcher.sendMessage(output);
			} else {
				try {
					// With no service bound, the request is dropped and no message is sent.
					if (connection != null) {
						connection.execute(input);
					}
				} catch (RemoteException e) {
					LogUtil.error(TAG, "Exception in executing - " + e.toString());
				}
			}
		}
	}
}
