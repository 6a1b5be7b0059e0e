/*
 * Runs a singleton background looper that drives command sequences: utterances, action-state
 * requests, activity checks and voice service results all arrive as Messages and are dispatched in
 * handleMessage. initialize creates the handler, the activity checker and the session factory, and
 * a message sent before the handler exists is dropped with a log line. A command utterance creates
 * a session in controller, and later messages route input, activity-found signals and results to
 * that session until success clears it or a failure clears or aborts it. Every send posts to the
 * handler from a short-lived thread, so callers don't wait for the post.
 */
package app.monitor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util.LocaleHolder;
import app.util.LogUtil;

public class MonitorThread extends HandlerThread implements Handler.Callback {
    /**
     * Created on the first initialize call with this thread's looper; DelayedMessage reads it, so
     * it must exist before any send is delivered.
     */
    Handler handler = null;
    final String tag = "AMonitor." + MonitorThread.class.getSimpleName();

    // Message types. These are sent through this class' private handler.
    final static int INITIALIZE_ACTION = 500;
    final static int PROCESS_NEXT_ACTION = 501;
    final static int SEQUENCE_SUCCEEDED = 507;    
    final static int SEQUENCE_FAILED = 508;
    final static int SEQUENCE_EXHAUSTED = 509;
    final static int SEND_INPUT_TO_CURRENT_ACTION = 505;
    final static int ABORT_SEQUENCE = 506;
    /**
     * RETRY_LAST_ACTION, SEQUENCE_FAILED and SEQUENCE_EXHAUSTED all key ErrorMessages, but
     * onSequenceFailed only speaks a message for RETRY_LAST_ACTION and the checker codes 201, 203
     * and 204.
     */
    final static int RETRY_LAST_ACTION = 1004;
    /**
     * For WAIT_FOR_ACTIVITY, obj holds the target activity name and arg1 the ActionState resume
     * delay, which is passed on to the checker.
     */
    final static int WAIT_FOR_ACTIVITY = 1000;
    final static int ACTIVITY_CONNECTED = 1001;

    // Events that prompt or inform the user
    final static int ASK_USER = 502;
    final static int INFORM_USER = 503;

    // Activity check events
    private final static int CHECK_CURRENT_ACTIVITY = 1002;
    private final static int RESET_AND_START_ACTIVITY_CHECK = 1003;

    // Vine results
    final static int RESULT_FROM_VINE = 100;

    private static MonitorThread INSTANCE = null;

    private Context context = null;
    private BundleCallback listener = null;
    private AppStateChecker runner = null;
    private ConfigRegistry actionFactory = null;
    private ConversationFlow controller = null;

    /**
     * Starting the thread here means getLooper in initialize can return this thread's looper.
     */
    private MonitorThread() {
        super(MonitorThread.class.getSimpleName());
        start();
    }

    public static synchronized MonitorThread getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MonitorThread();
        }
        return INSTANCE;
    }

    public synchronized void initialize(Context context, BundleCallback listener) {
        // reset nulls actionFactory, so the check below always fetches the registry again and
        // gives it the new context, while a handler and checker made on an earlier call are kept.
        reset();
        
        if (handler == null) {
            handler = new Handler(getLooper(), this);
        }
        
        this.context = context;
        this.listener = listener;
        
        if (runner == null) {
            runner = new AppStateChecker(this.context);
        }
        
        // Binds the voice service; handleMessage binds again whenever it finds the service
        // disconnected.
        VoiceBridge.bind(context);
        LogUtil.debug(tag, "vine connected");
        
        if (actionFactory == null) {
            actionFactory = ConfigRegistry.getInstance();
            actionFactory.setContext(this.context);
        }

        LocaleHolder.setContext(context);
    }

    /**
     * When a new utterance has come in, wrap the string into the appropriate
     * handler message and process it.
     * 
     * @param utterance
     *          The incoming utterance.
     */
    public void sendUtterance(Utterance utterance) {
        Message message = new Message();

        if (utterance != null) {
            // A command starts a new session; anything else counts as a reply to the current
            // action, and only its "parameter" value is forwarded.
            if (utterance.isCommand()) {
                message.what = MonitorThread.INITIALIZE_ACTION;
                message.obj = utterance;
            } else {
                message.what = MonitorThread.SEND_INPUT_TO_CURRENT_ACTION;
                message.obj = utterance.getParameter("parameter");
            }

            sendMessage(message);
        } else {
            LogUtil.error(tag, "Bad utterance");
        }
    }

    /**
     * ---------------------------------------------- MESSAGE HANDLING
     * ----------------------------------------------
     */

    /**
     * Method to handle all messages incoming to this handler.
     * 
     * @param msg
     *          Message to handle.
     * @return True if message was processed, false if not
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        Message message = null;

        if (msg == null) {
            LogUtil.error(tag, "null msg");
            result = false;
        } else {
            // Make sure we have a Vine connection
            LogUtil.verbose(tag, "Received " + msg.what);
            // While the voice service is not connected, each message is held back and reposted
            // after 50 ms until a connection exists.
            if (!VoiceBridge.isConnected()) {
                LogUtil.error(tag, "Waiting for service");

                // Be pathological but responsive and hold onto messages until
                // we have a Vine connection
                message = new Message();
                // A copy is needed because the Looper recycles msg once this callback returns.
                message.copyFrom(msg);
                VoiceBridge.bind(context);

                sendMessageDelayed(message, 50);
                result = true;
            } else {
                switch (msg.what) {
                    case INITIALIZE_ACTION:
                        // A new session replaces the current one; a null obj leaves it unchanged.
                        if (msg.obj != null) {
                            synchronized (this) {
                            	controller = actionFactory.createSession((Utterance) msg.obj);
                            }
                        }
                        break;

                    case PROCESS_NEXT_ACTION:
                        if (controller != null) {
                            controller.processNext();
                        } else {
                            LogUtil.error(tag, "Null CC during execution");
                        }
                        break;

                    case SEQUENCE_FAILED:
                    case RETRY_LAST_ACTION:
                    case SEQUENCE_EXHAUSTED:
                        onSequenceFailed(msg.what);
                        break;

                    // Reissued as SEQUENCE_EXHAUSTED, which takes the abort path in
                    // onSequenceFailed.
                    case ABORT_SEQUENCE:
                        message = new Message();
                        message.what = SEQUENCE_EXHAUSTED;
                        sendMessage(message);
                        break;

                    case SEQUENCE_SUCCEEDED:
                        onSequenceSuccess();
                        break;

                    // The AskContent sent by ActionState is rendered into a Bundle with the app
                    // context and handed to the listener given to initialize.
                    case ASK_USER:
                    case INFORM_USER:
                        Bundle args = ((AskContent) msg.obj).toBundle(context);
                        listener.onResult(args);
                        break;

                    case SEND_INPUT_TO_CURRENT_ACTION:
                        if (controller != null) {
                            controller.handleInput((String) msg.obj);
                        } else {
                            LogUtil.error(tag, "Null CC on input");
                        }
                        break;

                    case WAIT_FOR_ACTIVITY:
                        String activityName = (String) msg.obj;
                        int waitCount = msg.arg1;
                        // Starts the activity checker with the session's awaited config value, the
                        // target activity name and the delay from arg1.
                        runner.startWatching(controller.awaitConfig().getValue(),
                        		activityName, waitCount);
                        break;

                    case ACTIVITY_CONNECTED:
                        if (controller != null) {
                            controller.perform();
                        } else {
                            LogUtil.error(tag, "Null CC while finding");
                        }
                        break;

                    // The session decides from this result whether its current action completed.
                    case RESULT_FROM_VINE:
                    	VineResult vineResult = (VineResult) msg.obj;
                    	if (controller != null) {
                    		controller.handleResponse(vineResult);
                    	} else {
                    		LogUtil.error(tag, "Null CC during vine result");
                    	}
                    	break;

                    case CHECK_CURRENT_ACTIVITY:
                    	runner.checkTopActivity();
                    	break;

                    case RESET_AND_START_ACTIVITY_CHECK:
                    	ConversationContext vc = null;
                    	synchronized (this) {
                    		vc = controller.awaitConfig();
                    	}
                    	
                    	runner.addConfig(vc);
                        int errorCode = runner.checkPackage(vc.getValue(),vc.getLabel());
                        // Codes 201, 203 and 204 end the sequence with a spoken error; any other
                        // code from the package check moves on to PROCESS_NEXT_ACTION.
                        if ((errorCode != 203)
								&& (errorCode != 201) 
								&& (errorCode != 204)) {
                            message = new Message();
                            message.what = PROCESS_NEXT_ACTION;
                            sendMessage(message);
                        } else {
                            onSequenceFailed(errorCode);
                        }
                        break;
                        
                    default:
                        LogUtil.error(tag, "Wrong message - " + msg.what);
                        break;
                }

                // Every message is reported as handled, unknown types included, so the Handler
                // never falls back to its own handleMessage.
                result = true;
            }
        }

        return result;
    }

    /**
     * Do whatever's appropriate if the CC reported that the whole sequence
     * executed properly
     */
    private void onSequenceSuccess() {
        LogUtil.debug(tag, "Sequence Success");
        // With the session gone, later input or results only log errors until a new command
        // arrives.
        controller = null;

        if (runner != null) {
            runner.reset();
        }
    }

    /**
     * Wrap up the last command processing if it's appropriate for the failure
     * that happened.
     * 
     * @param failureCode
     *          The code that caused the sequence to fail; it's matched against
     *          the error messages to see if anything needs to be said about it
     */
    private void onSequenceFailed(int failureCode) {
        LogUtil.error(tag, "Sequence failed");

        if ((failureCode == RETRY_LAST_ACTION) || (failureCode == 203)
				|| (failureCode == 204)
				|| (failureCode == 201)) {
            String errorMessage = ErrorMessages.getMessage(failureCode);

            if (errorMessage != null) {
            	AskContent content = new AskContent();
            	content.setLine(0, errorMessage);
            	content.setLine(3, errorMessage);
            	content.setMode("speakonly");

            	Bundle args = content.toBundle(context);
                
                if (listener != null) {
                    listener.onResult(args);
                }
            }

            controller = null;
        } else {
            if (controller != null) {
            	controller.abort();
            }
        }

        if (runner != null) {
            runner.reset();
        }
    }

    /**
     * Run the given message after the given delay.
     * 
     * @param message
     *          The message to run.
     * @param delay
     *          The delay between this method call and running the message.
     */
    public void sendMessageDelayed(Message message, int delay) {
        // Each send starts a new thread that posts to the handler, even with delay 0, so the order
        // between separate sends is not guaranteed.
        Thread thread = new Thread(new DelayedMessage(this, message, delay));
        thread.start();
    }

    /**
     * Run the given message.
     * 
     * @param message
     *          The message to run.
     */
    public void sendMessage(Message message) {
        sendMessageDelayed(message, 0);
    }

    /**
     * Drops the registry reference and resets the checker; the session in controller is left as
     * is.
     */
    private void reset() {
        if (actionFactory != null) {
            actionFactory = null;
        }
        
        if (runner != null) {
        	runner.reset();
        }
    }
}
