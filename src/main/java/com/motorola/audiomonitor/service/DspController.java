/*
 * Drives an audio DSP client through connect, configure, idle and recognition phases, with
 * messages handled on one background handler thread. Commands become Messages through addRequest;
 * only one request is outstanding at a time (currentRequest), the others wait in a FIFO queue, and
 * each sent request arms a timeout message (201). State handler objects handle each phase and call
 * back into connect, finishRequest, handleError or goDisabled, which switch state and advance the
 * queue. Listeners get state names, recognition and audio-buffer events, and blocking callers wait
 * for a state through a temporary CompletionWaiter listener.
 */
package com.motorola.audiomonitor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import report.Stats;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class DspController {
	final static String TAG = "AMonitor." + DspController.class.getSimpleName();

	/** Disabled state called disabled/disconnected */
	final ServiceStateHandler disabledState = new DisabledState(this, "disconnected", "disabled"); 
	/** Disconnected state when retrying a connection attempt */
	private final ServiceStateHandler retryState = new IdleStateHandler(this, "disconnected", "retry");
	/** Disconnected state after the maximum number of retries */ 
	private final ServiceStateHandler probationState = new DisabledStateHandler(this, "disconnected", "probation");

	/** Connected state during configuration sequence after connecting */
	private final ServiceStateHandler configuringState = new ConfiguringState(this, "connected", "configuring");
	/** Connected idle state where recognition can be started */
	final ServiceStateHandler idleState = new RecognitionStateHandler(this, "connected", "idle"); 
	/** Connected recognition active state */
	final ServiceStateHandler armedState = new StoppingStateHandler(this, "connected", "armed");
	/** Connected state while recognition is stopping */ 
	final ServiceStateHandler stoppingState = new PendingStopStateHandler(this, "connected", "stopping"); 
	/** Connected pass-through state */
	final ServiceStateHandler passthroughState = new PassThroughStateHandler(this, "connected", "passthrough"); 
	
	/** Preference change listener */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);  
	
    private Context context;
	private SharedPreferences preferences; 
	Handler handler;
	private HandlerThread handlerThread;
	private BroadcastReceiver dockReceiver;
	
	AudioMonitorSettings config;
    /**
     * Copy-on-write, so the notify loops iterate a snapshot while waiters are added and removed
     * from other threads.
     */
    List<AudioEventListener> listeners = new CopyOnWriteArrayList<>();
	
    /**
     * Raw LinkedList created in initialize that holds Messages in arrival order behind
     * currentRequest.
     */
    private Queue pendingRequests;
	/**
	 * Copy of the request last sent, or null when none is outstanding; addRequest sends directly
	 * only while it is null.
	 */
	Message currentRequest;
	DspControl dsp;

	/**
	 * addRequest accepts requests only while this state's name is connected, or for a disable
	 * (101).
	 */
	ServiceStateHandler state = disabledState;
	boolean ready;
	
	/** Number of connection retries attempted since successful connection. */
	int retryCount;
	/** Current dock state (0 undocked, 1 desk, 2 car). */
	private int dockState = 0;
	
	/** Current noise estimates */
	final int[] noiseEstimates = new int[] {-1, -1};
	/**
	 * Slots start null; getAudioBuffer also returns null for any index of 2 or more.
	 */
	final short[][] audioBuffers = new short[][] { null, null };
	/**
	 * Stays empty until setDspVersion stores a successful version reply.
	 */
	private String dspVersion = "";
	private int[] noiseModes = new int[]{0,0,0,0,0};
	
	/**
	 * Maps message codes to names for logging: 0 to 16 are HAL callbacks, 100 to 112 are external
	 * commands and 200 to 205 are internal events. Any other value yields Unknown plus the number,
	 * so 42 gives Unknown 42.
	 */
	public final static String describeMessage(int what) {
		String result;
		switch (what) {
		//HAL callbacks
		case 0:
			result = "MSG_FIRMWARE_LOADED";
			break;
		case 1:
			result = "MSG_PHRASE_RECOGNIZED";
			break;
		case 2:
			result = "MSG_ACOUSTIC_MODEL_LOADED";
			break;
		case 3:
			result = "MSG_LANGUAGE_MODEL_LOADED";
			break;
		case 4:
			result = "MSG_MIC_TEST";
			break;
		case 5:
			result = "MSG_SENSOR_HUB_TEST";
			break;
		case 6:
			result = "MSG_INTERRUPT_TEST";
			break;
		case 7:
			result = "MSG_EVENT_LOG_CTRL";
			break;
		case 8:
			result = "MSG_AUDIO_LOG_CTRL";
			break;
		case 9:
			result = "MSG_AUDIO_BUF_CTRL";
			break;
		case 10:
			result = "MSG_DOCK_STATE";
			break;
		case 11:
			result = "MSG_RECOGNITION_CTRL";
			break;
		case 12:
			result = "MSG_NOISE_ESTIMATE_COMLETE";
			break;
		case 13:
			result = "MSG_DSP_VERSION";
			break;
		case 14:
			result = "MSG_NOISE_MODE_TIMES";
			break;
		case 15:
			result = "MSG_DSP_AUDIO_DELAY";
			break;
		case 16:
			result = "MSG_DISCONNECT";
			break;
			
		// external	
		case 100:
			result = "EVENT_ENABLE";
			break;
		case 101:
			result = "EVENT_DISABLE";
			break;
		case 102:
			result = "EVENT_START";
			break;
		case 103:
			result = "EVENT_STOP";
			break;
		case 104:
			result = "EVENT_EVENT_LOG";
			break;
		case 105:
			result = "EVENT_AUDIO_LOG";
			break;
		case 106:
			result = "EVENT_AUDIO_BUF_CTRL";
			break;
		case 107:
			result = "EVENT_START_PASSTHROUGH";
			break;
		case 108:
			result = "EVENT_STOP_PASSTHROUGH";
			break;
		case 109:
			result = "EVENT_GET_NOISE_ESTIMATE";
			break;
		case 110:
			result = "EVENT_GET_DSP_VERSION";
			break;
		case 111:
			result = "EVENT_GET_NOISE_MODE_TIMES";
			break;
		case 112:
			result = "EVENT_GET_DSP_AUDIO_DELAY";
			break;
			
		// internal
		case 200:
			result = "EVENT_RETRY_CONNECTION";
			break;
		case 201:
			result = "EVENT_REQUEST_TIMEOUT";
			break;
		case 202:
			result = "EVENT_DOCK_STATE_CHANGED";
			break;
		case 203:
			result = "EVENT_LOAD_ACOUSTIC_MODEL";
			break;
		case 204:
			result = "EVENT_LOAD_LANGUAGE_MODEL";
			break;
		case 205:
			result = "EVENT_CONFIG_COMPLETE";
			break;

		default:	
			result = "Unknown " + what;
		}
		return result;
	}
	

	void setDspVersion(String value) {
		dspVersion = value;
		Log.i(TAG, "DSP version=" + value);
	}

	void setNoiseModes(int[] value) {
		// The array is stored as given, which is why getNoiseModes hands out a copy.
		this.noiseModes = value;
		StringBuffer sb = new StringBuffer();
		sb.append("noiseModes: ");
		for (int i=0; i < value.length; i++){
			sb.append(i + "=" + value[i]+ " ");
			// Each value is added to a Stats counter named noise_mode plus its index; for {4, 0,
			// 2, 0, 0} noise_mode0 grows by 4 and noise_mode2 by 2.
			Stats.incrementBy(context, "noise_mode" + i, value[i]);
		}
		if (EulaManager.enabled) Log.d(TAG, sb.toString());
	}

	void logTransition(Message msg, ServiceStateHandler state, ServiceStateHandler newState) {
		// Messages 12 and 109, the noise-estimate completion and request, are left out of the
		// transition log.
		if (12 != msg.what && 109 != msg.what) {
			Log.d(TAG, describeMessage(msg.what) +
					" (" + msg.arg1 + ", " + msg.arg2 + ", " + msg.obj + "), from=" + state.getName() + "." + state.getLabel() + 
					", to=" + newState.getName() + "." + newState.getLabel());
		}
	}

	/**
	 * Attempts to connect to the audio HAL
	 */
	final void connect() {
		// Initialize client and connect
		int status = dsp.connect();
		// The state becomes configuring before anything is queued, because addRequest accepts only
		// connected states; requests from an earlier session are dropped first.
		if (status == 0) {
			state = configuringState; 
			clearRequests();
			// The first configuration request is sent at once because clearRequests left
			// currentRequest null; the rest queue behind it.
			configure();
		} else {
			if (EulaManager.enabled) Log.w(TAG, "connect failed: status=" + status);
	        retryConnection();
		}
	}
	
	void handleError(boolean goDisabled) {
		// Cancelling the timeout keeps an outstanding request from raising a second error.
		handler.removeMessages(201);
		if (goDisabled) {
			goDisabled();
		}
		// retryConnection always overwrites state, so even after goDisabled the controller ends in
		// retry or probation, not disabled.
		retryConnection();
	}
	
	void finishRequest(Message msg) {
		// msg is not used; finishing means sending the next queued request, or clearing
		// currentRequest if none is queued.
		sendNextRequest();
	}

	final void loadModels() {
		// Load the models if supplied
		if (!config.acousticModel.equals("")) {
			addRequest(203, 0, 0, config.acousticModel);
		}
		if (!config.languageModel.equals("")) {
			addRequest(204, 0, 0, config.languageModel);
		}
	}

	/**
	 *  Sends a sequence of initialization messages to the DSP
	 */
	private void configure() {
		// Requests are queued in this order: stop recognition, stop pass-through, get DSP version
		// (110), model loads, current dock state (202) and configuration complete (205), which
		// ConfiguringState uses to switch to idle.
		stopRecognition();
		stopPassthrough();
		addRequest(110, 0, 0, null);
		loadModels();
		addRequest(202, dockState, 0, null);
		addRequest(205, 0, 0, null);
	}
	
	/**
	 *  Retry connection after failure
	 */
	private void retryConnection() {
		if (EulaManager.enabled) Log.w(TAG, "retryConnection: retries=" + retryCount + ", max=" + config.connectionMaxRetries);
		// With connectionMaxRetries 3 and retryCount reset to 0, failures one to three schedule
		// retries and raise the count to 3; the fourth fails 3 < 3 and goes to probation.
		if (retryCount < config.connectionMaxRetries) {
			retryCount++;
			state = retryState;
			// Posts retry event 200 after config.connectionRetryTimeout milliseconds.
			handler.sendEmptyMessageDelayed(200, config.connectionRetryTimeout);
		} else {
			// Nothing further is scheduled here; retryCount is reset by an enable handled in the
			// disabled state or by a completed configuration.
			state = probationState;
		}
	}
	
	final void goDisabled() {
		handler.removeMessages(201);
		// dsp is null before initialize and after release.
		if (dsp!=null) dsp.disconnect();
		state = disabledState;
	}
	
	/**
	 *  Sends a request, or queues it while another one is outstanding
	 */
	synchronized final boolean addRequest(int what, int arg1, int arg2, Object obj) {
		boolean result = false;
		// handler is null before initialize and after release, so requests made then are refused.
		if (null==handler) {
			Log.e(TAG, "addRequest called with an invalid handler.");
			return false;
		}
		// The message targets handler, so sending it later dispatches it on the handler thread.
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		if (EulaManager.enabled) Log.d(TAG, "addRequest: msg=" + msg);
		// Outside connected states every request but disable (101) is dropped with a false result;
		// accepting 101 lets disable work from retry or probation too.
		if (what == 101 || "connected".equals(state.getName())) {
			if (EulaManager.enabled) Log.d(TAG, "addRequest: mCurrentRequest=" + currentRequest);
			// Only one request is in flight: the first is sent at once, and later ones wait until
			// finishRequest or sendNextRequest releases them.
			if (currentRequest==null) {
				sendRequest(msg);
			} else {
				enqueueRequest(msg);
			}
			result = true;
		} else {
			if (EulaManager.enabled) Log.w(TAG, "addRequest: ignoring what=" + what + ", state=" + state.getName());
		}
		return result;
	}
	
	private void clearRequests() {
		Message msg;
		// Dropped messages will never be dispatched, so each is returned to the Message pool.
		while (null!=(msg=(Message)pendingRequests.poll()))
			msg.recycle();
		pendingRequests.clear();
		if (null!=currentRequest) {
			currentRequest.recycle();
			currentRequest = null;
		}
	}

	final void sendNextRequest() {
		// Removing the old timeout first gives each sent request a fresh window, since sendRequest
		// arms a new one.
		handler.removeMessages(201);
		Message msg = (Message)pendingRequests.poll();
		if (msg!=null) {
			sendRequest(msg);
		}else if (currentRequest!=null) {
			currentRequest.recycle();
			currentRequest = null;
		}
	}

	private void enqueueRequest(Message msg) { 
		pendingRequests.add(msg); 
	}

	private void sendRequest(Message msg) { 
		if (EulaManager.enabled) Log.d(TAG, "sendRequest: msg=" + msg);
		// The Looper recycles a dispatched message after handling it, so a separate copy is kept
		// for handlers that read currentRequest, as ConfiguringState does.
		currentRequest = Message.obtain(msg);
		if (EulaManager.enabled) Log.d(TAG, "sendRequest: mCurrentRequest=" + currentRequest);
		handler.sendMessage(msg); 
		// Timeout 201 fires after config.requestTimeout milliseconds unless sendNextRequest or an
		// error path removes it first.
		handler.sendEmptyMessageDelayed(201, config.requestTimeout);
	}

	void handleDockIntent(Intent intent) {
    	updateDockState(intent);
    	// Outside connected states addRequest drops this 202, but dockState is already updated for
    	// the next configure.
    	addRequest(202, dockState, 0, null);
    } 
	
    private void updateDockState(Intent intent) {
    	// A missing extra counts as undocked; LE and HE desk docks collapse to desk, so
    	// EXTRA_DOCK_STATE_HE_DESK gives 1, and unknown values give 0.
    	switch (intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED)) {
		case Intent.EXTRA_DOCK_STATE_UNDOCKED:
			dockState = 0;
			break;
		case Intent.EXTRA_DOCK_STATE_DESK:
			dockState = 1;
			break;
		case Intent.EXTRA_DOCK_STATE_CAR:
			dockState = 2;
			break;
		case Intent.EXTRA_DOCK_STATE_LE_DESK:
			dockState = 1;
			break;
		case Intent.EXTRA_DOCK_STATE_HE_DESK:
			dockState = 1;
			break;
		default:
			dockState = 0;
    	}
    }
   	

    public synchronized void initializeFromPreferences(Context context, SharedPreferences preferences) {
        AudioMonitorSettings config = new AudioMonitorSettings();
       	this.preferences = preferences;
        // Without preferences the default settings are used and no change listener is registered.
        if (this.preferences!=null)
        	config.load(this.preferences);
    	initialize(context, config, new AudioDspControl());
    	if (this.preferences!=null) {
        	this.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    	}
    }
    	
    public synchronized void initialize(Context context, AudioMonitorSettings config, DspControl client) {
    	this.context = context;
    	this.config = config;
       	// A null config falls back to default settings.
       	if (this.config == null)
       		this.config = new AudioMonitorSettings();

    	// Initialize data objects
    	pendingRequests = new LinkedList();
    	currentRequest = null;
    	
    	// Create a background thread for event queue
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Messages posted through handler run one at a time on this thread.
        handler = new ServiceHandler(this, handlerThread.getLooper());

        // Register for dock events
        if (this.context!=null) {
        	dockReceiver = new DockReceiver(this);
        	// Passing handler makes the receiver run on the handler thread; the sticky dock intent
        	// returned here gives the initial dock state.
        	Intent dockIntent = this.context.registerReceiver(dockReceiver, new IntentFilter(Intent.ACTION_DOCK_EVENT), null, handler);
        	if (dockIntent!=null) updateDockState(dockIntent);
        }
    	
    	// Register with the audio DSP and configure it to function 
        dsp = client; 
       	dsp.init(this.context, handler);
    	
		// enable only posts event 100, so the connection attempt happens later on the handler
		// thread.
		if (this.config.autoEnable) enable();
    }   
   
    public void release() {
    	synchronized (this) {
	    	if (null!=currentRequest) {
	    		Log.w(TAG, "Uninitializing with an outstanding request: " + currentRequest);
	    	}
	    	if (state!=disabledState) {
	    		Log.w(TAG, "Uninitializing while not disabled: state=" + state.getName() + "." + state.getLabel());
	    		if (dsp!=null) dsp.disconnect();
	    	}
    	}
    	// The join runs outside the lock, so handler-thread code that enters synchronized methods,
    	// such as addRequest reached from connect, can finish instead of blocking on this monitor.
    	if (handlerThread != null) {
	    	// Request termination of the thread
	        handlerThread.quit();
			// Wait for termination to complete
			while (true) { try { 
					// Waits up to 5 seconds; an interrupt repeats the join, while a timeout falls
					// through to the liveness check.
					handlerThread.join(5000);
					break; 
				} catch (InterruptedException e) { 
					if (EulaManager.enabled) Log.d(TAG, "Join interrupted");
				} 
			}
			if (handlerThread.isAlive()) {
				Log.e(TAG, "Failed to stop the handler thread");
			}
			handlerThread = null;
    	}

		// Remove handler, listeners and registrations
    	synchronized (this) {
	        if (handler!=null) {
	    		// Removes every pending message, including delayed retry (200) and timeout (201)
	    		// events.
	    		handler.removeCallbacksAndMessages(null);
	    		handler = null;
	        }
	        
	        // Remove listeners
	        if (listeners!=null) {
	        	listeners.clear();
	        	listeners = null;
	        }
	       	if (preferences!=null) {
	       		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
	       		preferences = null;
	       	}
	        if (currentRequest!=null) {
	        	currentRequest.recycle();
	        	currentRequest = null;
	        }
	        
	        // Destroy client
	        if (dsp!=null) {
	        	dsp.destroy();
	        	dsp = null;
	        }
	        
	        // Unregister for dock events
	        if (context!=null && dockReceiver!=null) {
	        	context.unregisterReceiver(dockReceiver);
	        	dockReceiver = null;
	        }
    	}
    }
   
    public void shutdown() {
    	// disable blocks until the disabled state is reached, so the DSP is disconnected before
    	// release tears everything down.
    	disable();
    	release();
    }

    @Override
	protected void finalize() throws Throwable {
    	try {
    		release();
    	} finally {
    		super.finalize();
    	}
    }

    // Listener support interfaces
    public synchronized void addListener(AudioEventListener l) {
    	if (l==null) {
    		Log.e(TAG, "addListener: Invalid listener");
    	} else {
    		listeners.add(l);
    		// A new listener is told the current state at once rather than waiting for the next
    		// transition.
    		l.onNamedEvent(getStateName(), getSubstateName());
    	}
    }

    public synchronized void removeListener(AudioEventListener l) {
    	if (l==null) {
    		Log.e(TAG, "removeListener: Invalid listener");
    	} else {
    		listeners.remove(l);
    	}
    }

    synchronized void notifyStateChanged(ServiceStateHandler subState) {
        if (EulaManager.enabled) Log.d(TAG, "onStateChanged: state=" + subState.getName() + "." + subState.getLabel() + "");
        // Iterates the copy-on-write snapshot, skipping null entries.
        for (Object l:listeners) {
        	AudioEventListener listener = ((AudioEventListener)l);
        	if (listener!=null)
        		listener.onNamedEvent(subState.getName(), subState.getLabel());
        }
    }

    synchronized final void notifyRecognized() {
		for (Object l:listeners) {
			AudioEventListener listener = ((AudioEventListener)l);
			if (listener!=null) listener.onCompleted();
		}
    }

    synchronized void notifyAudioBuffer(int index, int length, short[] buffer) {
		for (Object l:listeners) {
			AudioEventListener listener = ((AudioEventListener)l);
			if (listener!=null) listener.onAudioBuffer(index, length, buffer);
		}
    }

    // Command issuing functions
    public boolean enable() {
    	// Asynchronous: returns true after posting 100, whatever the connection outcome.
    	handler.sendEmptyMessage(100);
    	return true;
    }
    
    public boolean disable() {
    	// Stop (103) is posted straight to the handler, outside the request queue and with no
    	// timeout, ahead of the disable request (101).
    	handler.sendEmptyMessage(103);
    	return sendAndWaitForState(disabledState, 101, 0, 0, null);
    }

    public boolean startRecognition(boolean verifySpeaker) {
		if (EulaManager.enabled) Log.d(TAG, "startRecognition: useSpeakerVerification=" + verifySpeaker);
    	// verifySpeaker travels in arg1 as 1 or 0.
    	return addRequest(102, verifySpeaker?1:0, 0, null);
    }

	public boolean stopRecognition() {
    	return addRequest(103, 0, 0, null);
    }

    public boolean startPassthrough() {
    	// Only allow to start this mode if in idle state
    	return sendAndWaitForTransition(idleState, passthroughState, 107, 0, 0, null);
    }

	public boolean stopPassthrough() {
    	// Queued with no state check and no waiting, unlike endPassthrough.
    	return addRequest(108, 0, 0, null);
    }
   
	public boolean endPassthrough() {
    	// Only allowed while in passthrough state
    	return sendAndWaitForTransition(passthroughState, idleState, 108, 0, 0, null);
    }
	
    public boolean requestNoiseEstimate(int type) {
    	// The estimate type travels in arg1.
    	return addRequest(109, type, 0, null);
    }
    	
    private boolean sendAndWaitForState(ServiceStateHandler desiredState, int what, int arg1, int arg2, Object obj) {
        boolean result = true;
		CompletionWaiter waiter;
    	// If already in expected state then do nothing
    	synchronized (this) {
    		// Already in the target state: returns true without sending anything.
    		if (state==desiredState) 
    			return result;
    		// The waiter becomes a listener before the request is queued, so it is registered when
    		// the request causes a state change.
    		waiter = new CompletionWaiter(desiredState.getName(), desiredState.getLabel());
    		// Register for state transition callback
			listeners.add(waiter);
    	}
		synchronized (waiter) {
			// Enqueue request
	    	result = addRequest(what, arg1, arg2, obj);
	    	if (result) {
	    		try {
					waiter.await();
		    	} catch (InterruptedException e) {
		    		Log.e(TAG, "Interrupted while waiting for desired state.");
		    		result = true;
		    	}
	    	}
		}
		synchronized (this) {
	    	// The waiter is unregistered whether or not the wait ran.
	    	listeners.remove(waiter);
		}
    	return result;
    }
    	
    private boolean sendAndWaitForTransition(ServiceStateHandler current, ServiceStateHandler desiredState, int what, int arg1, int arg2, Object obj) {
    	boolean result = false;
		CompletionWaiter waiter;
    	synchronized (this) {
			// If not in correct starting state then do nothing
			if (state!=current)
				return result;
    		waiter = new CompletionWaiter(desiredState.getName(), desiredState.getLabel());
    		// Register for event;
    		listeners.add(waiter);
    	}
		synchronized (waiter) {
			// Enqueue request
	    	result = addRequest(what, arg1, arg2, obj);
	    	if (result) {
	    		try {
					waiter.await();
					// The result is false only when the start state did not match or addRequest
					// refused; an interrupted wait leaves it true.
					result = true;
		    	} catch (InterruptedException e) {
		    		Log.e(TAG, "Interrupted while waiting for desired state.");
		    	}
	    	}
		}
		synchronized (this) {
	    	listeners.remove(waiter);
		}
    	return result;
	}
    	
    // These accessors allow direct access to state
    public String getStateName() { return state.getName(); }
    public String getSubstateName() { return state.getLabel(); }
    public int getNoiseEstimate(int which) {
    	// Two slots, so getNoiseEstimate(1) reads slot 1 and getNoiseEstimate(2) returns -1.
    	return (which < noiseEstimates.length) ? noiseEstimates[which] : -1; 
    }
    public short[] getAudioBuffer(int index) {
    	// As with noise estimates, an index of 2 or more returns null.
    	return (index < audioBuffers.length) ? audioBuffers[index] : null; 
    }
    public String getDspVersion() { return dspVersion; };
    public int[] getNoiseModes() {
    	// A copy keeps callers from altering the stored array.
    	return (null == noiseModes) ? null : Arrays.copyOf(noiseModes, noiseModes.length);
    }
    
}
