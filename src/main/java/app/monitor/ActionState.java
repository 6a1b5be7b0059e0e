package app.monitor;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.LocaleHolder;
import app.util.LogUtil;

/**
 * Class that represents a single action in the path that a user's command
 * takes.
 * 
 */
public class ActionState {
    static String TAG = "AMonitor." + ActionState.class.getSimpleName();

    private String name = null;
    /**
     * vineAction, viewElementType, vine and vineOutput are package-visible because
     * SendCommandRunnable and TransitionAction read them directly.
     */
    String vineAction = null;
    private String resId = null;
    private Map resMap = null;
    String viewElementType = null;
    private String resValue = null;
    /**
     * In milliseconds. Sent as arg1 of WAIT_FOR_ACTIVITY, which MonitorThread uses as the wait
     * count.
     */
    private int resumeDelay = 800;
    private String lastInput = null;
    private AskContent ask = null;
    private String targetActivity = null;
    private Transition transition = null;
    /**
     * Set when a user reply replaced the configured value, so a failed lookup can drop it and ask
     * again.
     */
    private boolean resIdTemporary = false;
    private boolean resValueTemporary = false;
    private ArrayList candidates = null;
    private Map transitions = null;
    private Thread worker = null;
    private MonitorThread monitor = null;
    /**
     * Set by enter(). The getters and askUserIfNeeded dereference it, so they must not run before
     * enter().
     */
    ConversationContext vine = null;
    String vineOutput = null;
    private String localInputName = null;

    /**
     * Constructor.
     * 
     */
    public ActionState() {
        transitions = new HashMap();
        monitor = MonitorThread.getInstance();
        resumeDelay = 800;
        ask = new AskContent();
    }

    public String getName() {
        return name;
    }

    public String getResId() {
        // If resId names a user input slot, the slot's stored value is used; otherwise resId
        // itself.
        return (vine.hasUserInput(resId)) ? vine.getUserInput(resId) : resId;
    }

    public String getResValue() {
        return (vine.hasUserInput(resValue)) ? vine.getUserInput(resValue) : resValue;
    }

    public String getAskText() {
        return ask.getPrompt();
    }

    /**
     * Returns an integer that represents the current ask mode.
     * 
     */
    public int getAskMode() {
        return ask.getType();
    }

    /**
     * Initialization method.
     * 
     */
    public void setLine(String line, String value) {
    	// Unrecognised line names give key -1, which is passed on unchanged.
    	int key = -1;
        
        if (line.equals("show-line-one")) {
        	key = 1;
		} else if (line.equals("show-line-two")) {
			key= 2;
		} else if (line.equals("show-line-three")) {
			key= 3;
		} else if (line.equals("show-line-four")) {
			key = 4;
		}
        
        ask.setLine(key, value);
    }

    public void addLineParams(String line, String value) {
    	int key = -1;

        if (line.equals("show-line-one")) {
        	key = 1;
		} else if (line.equals("show-line-two")) {
			key= 2;
		} else if (line.equals("show-line-three")) {
			key= 3;
		} else if (line.equals("show-line-four")) {
			key = 4;
		}
        
        ask.addLineParams(key, value);
    }

    /**
     * Initialization method.
     * 
     */
    public void setName(String value) {
        name = value;
    }

    /**
     * Initialization method.
     * 
     */
    public void setVineAction(String value) {
        vineAction = value;
    }

    /**
     * Initialization method.
     * 
     */
    public void setResId(String resourceId) {
        resId = resourceId;
    }

    public void addResMapping(String resid, String lang) {
        if (resMap == null) {
            resMap = new HashMap();
        }

        resMap.put(lang, resid);
    }

    /**
     * Initialization method.
     * 
     */
    public void setViewElementType(String value) {
        viewElementType = value;
    }

    /**
     * Initialization method.
     * 
     */
    public void setResValue(String content) {
        resValue = content;
    }

    /**
     * Initialization method.
     * 
     */
    public void setTargetActivity(String activityResource) {
        targetActivity = activityResource;
    }

    /**
     * Initialization method.
     * 
     */
    public void setAskPrompt(String value, boolean second) {
    	// The first prompt goes to line 0 and the second to line 5. setAskHint uses the same two
    	// lines.
    	if (!second) {
    		ask.setLine(0, value);
    	} else {
    		ask.setLine(5, value);
    	}
    }

    /**
     * Initialization method.
     * 
     */
    public void setAskHint(String prompt, boolean second) {
    	if (!second) {
    		ask.addLineParams(0, prompt);
    	} else {
    		ask.addLineParams(5, prompt);
    	}
    }

    /**
     * Initialization method.
     * 
     */
    public void setAskTitle(String title) {
    	ask.setMode(title);
    }

    /**
     * Initialization method.
     * 
     */
    public void setResumeDelay(String milliseconds) {
        // A null or non-numeric value throws NumberFormatException and falls back to 800. Negative
        // numbers are accepted as given.
        try {
            resumeDelay = Integer.parseInt(milliseconds);
            LogUtil.debug(TAG, "setActivityResumeDelay mResumeDelay = " + resumeDelay);
        } catch (NumberFormatException e) {
            resumeDelay = 800;
            e.printStackTrace();
        }
    }

    /**
     * Initialization method for the Transition class. Maps the transition name
     * to a new Transition object.
     * 
     */
    public void addTransition(String transitionName, String transitionValue, String actionValue) {
        // A second transition with the same name replaces the first.
        transitions.put(transitionName, new Transition(this, transitionValue, actionValue));
    }

    /**
     * Apply the resource id of this action for the given locale. To be used only if the
     * type of action is a String.
     */
    private void applyLocalizedResId() {
    	// Runs on every enter(). If the current language has no entry in the map, resId becomes
    	// null. This also discards an id taken from an earlier user reply.
    	if (!TextUtils.isEmpty(vineAction) && vineAction.equals("STRING") && (resMap != null)) {
    		String language = LocaleHolder.getLanguage();
    		String localizedResId = (String) resMap.get(language);
    		LogUtil.debug(TAG, "Language - " + language + ", resid - " + localizedResId + 
    				", mResId - " + resId);
    		resId = localizedResId;
    	}
    }
    
    /**
     * Call this when the user path enters the current action.
     * 
     */
    public void enter(ConversationContext controller, VineResult result) {
        // Stored first because the ask content and the getters read from it.
        vine = controller;
        
        if (ask != null) {
        	ask.setUserInput(controller);
        }
        
        applyLocalizedResId();
        
        // Added only once. It names this state, has no actions, and is the fallback when a local
        // reply matches no transition.
        if (!transitions.containsKey("default")) {
            addTransition("default", name, null);
        }
        
        ask.setAlternate(false);
        
        // Without a result, the previous candidates stay until onCompletion clears them.
        if (result != null) {
        	candidates = result.getMatches();
        }
    }

    /**
     * Performs whatever action is designated for this state.
     * 
     */
    public void execute() {
        LogUtil.verbose(TAG, "Executing - " + name);
        
        // Either a prompt is sent, or the state goes straight to waiting for its target activity.
        if (!askUserIfNeeded()) {
            requestActivity();
        }
    }

    public void clearResValue() {
        resValue = null;
        // enter() turns this flag off again.
        ask.setAlternate(true);
    }

    /**
     * Helper method that determines if the action calls for the user to provide
     * a string.
     * 
     */
    private boolean askUserIfNeeded() {
        boolean result = false;
        
        // A prompt is sent only when ask text exists and one of these holds: a STRING action lacks
        // its id, or lacks its value for an EDITTEXT field; or a RESID action lacks its value for
        // an EDITTEXT field. Lacking means an empty literal or an empty input slot.
        if (!TextUtils.isEmpty(getAskText()) && ((vineAction.equals("STRING") && 
        		(((viewElementType != null) && viewElementType.equals("EDITTEXT") && 
        		(TextUtils.isEmpty(resValue) || vine.isInputEmpty(resValue))) || 
        		TextUtils.isEmpty(resId) || vine.isInputEmpty(resId))) || 
        		vineAction.equals("RESID") && (viewElementType != null) && viewElementType.equals("EDITTEXT") && 
        		(TextUtils.isEmpty(resValue) || vine.isInputEmpty(resValue)))) {
            LogUtil.verbose(TAG, "Null resource value in state " + name + ". Asking user.");
            Message message = new Message();
            message.what = MonitorThread.ASK_USER;

            // More than one candidate from the last result switches the prompt to multiple choice.
            if ((candidates != null) && (candidates.size() > 1)) {
            	ask.setMultipleMatches(candidates);
                setAskTitle("messaging-multiple");
            }

            message.obj = ask;

            // Figure out which variable needs input and make sure the input
            // is routed there
            String inputName = null;
            // The value slot is preferred over the id slot. If neither is an empty slot, null is
            // set as the command.
            if (vine.isInputEmpty(resValue)) {
            	inputName = resValue;
            } else if (vine.isInputEmpty(resId)) {
            	inputName = resId;
            }
            
            vine.setCommand(inputName);
            LogUtil.verbose(TAG, "Asking for input - " + ((AskContent) message.obj).toString());
            monitor.sendMessage(message);            
            result = true;
        } else if (!TextUtils.isEmpty(getAskText()) && vineAction.equals("LOCAL_OUT")) {
            Message message = new Message();
            message.what = MonitorThread.INFORM_USER;
            message.obj = ask;
            LogUtil.verbose(TAG, "Informing user - " + ((AskContent) message.obj).toString());
            monitor.sendMessage(message);
            result = true;
        } else if (!TextUtils.isEmpty(getAskText()) && vineAction.equals("LOCAL_IN")) {
            Message message = new Message();
            // an input reference contains "@input/"
            String inputName = ask.getFirstParam();

            if (!TextUtils.isEmpty(inputName) && (inputName.indexOf("@input/") > -1)) {
            	// An already filled input returns false, so execute() goes on to the target
            	// activity without asking.
            	if (!vine.isInputEmpty(inputName)) {
            		return result;
            	} else {
            		localInputName = inputName;
            		message.what = MonitorThread.ASK_USER;
            	}
            } 

            message.obj = ask;
            LogUtil.verbose(TAG, "Asking user - " + ((AskContent) message.obj).toString());
            monitor.sendMessage(message);
            result = true;
        }

        return result;
    }

    /**
     * Prepares the resource value for this state with the given value (which is
     * usually a string the user responded with). If the string is empty, the
     * cancel event is used unless the ask mode is 0, 2 or 6.
     * 
     */
    public void onUserInput(String command) {
        if (!TextUtils.isEmpty(command)) {
        	// The reply is lowercased in the current locale before the vocabulary lookup. If the
        	// resulting event names one of this state's transitions, the action becomes LOCAL_OUT
        	// for good. The reply then lands in resValue and selects that transition on
        	// EXECUTE_LOCALLY.
        	String eventType = vine.lookupVocabulary(command.toLowerCase(LocaleHolder.getLocale()));
        	
        	if (transitions.containsKey(eventType)) {
				vineAction = "LOCAL_OUT";				
			}
        	
            // A non-EDITTEXT STRING action takes the reply as its id, either into the input slot
            // or as a temporary literal.
            if (vineAction.equals("STRING") && ((viewElementType == null) || 
            		!viewElementType.equals("EDITTEXT"))) {
                if (vine.hasUserInput(resId)) {
                    vine.storeUserInput(resId, command);
                } else {
                    resId = command;
                    resIdTemporary = true;
                }
            } else if (vineAction.equals("LOCAL_IN") && !TextUtils.isEmpty(localInputName)) {
                // Stored only while the slot is still empty. The pending name is cleared
                // afterwards.
                if (vine.isInputEmpty(localInputName)) {
                    vine.storeUserInput(localInputName, command);
                    localInputName = null;
                }
            } else if (!vineAction.equals("LOCAL_OUT") && vine.hasUserInput(resValue)) {
                vine.storeUserInput(resValue, command);
            } else {
                resValue = command;
                resValueTemporary = true;
            }
        } else if ((getAskMode() != 2) && (getAskMode() != 0) && (getAskMode() != 6)) {
            resValue = vine.lookupVocabulary("@event/cancel");
            resValueTemporary = true;
            vineAction = "LOCAL_OUT";
        }

        requestActivity();
    }

    /**
     * Helper method that asks the monitor thread to wait for the target
     * activity of this state.
     */
    private void requestActivity() {
        Message message = new Message();
        message.what = MonitorThread.WAIT_FOR_ACTIVITY;
        message.arg1 = resumeDelay;
        message.obj = targetActivity;
        LogUtil.verbose(TAG, "Looking for act - " + targetActivity + "State Name =" + name);
        monitor.sendMessage(message);
    }

    /**
     * Prepare the worker thread and send the command to it.
     */
    private void runInBackground() {
        // Each call starts a new thread. worker only keeps the latest one.
        SendCommandRunnable runnable = new SendCommandRunnable(this);

        worker = new Thread(runnable);
        worker.start();
    }

    /**
     * Process the given VineResult. Bring about the outcome that Vine thinks is
     * appropriate for the returned value and set up the appropriate transition.
     * 
     * @param result
     *          The VineResult to use to interpret what happened.
     * @return True if the result completed this state, false otherwise.
     */
    public boolean handleVineResult(VineResult result) {
        boolean completed = false;
        LogUtil.verbose(TAG, "Vine input");
        
        if (result == null) {
            LogUtil.error(TAG, "null result");
        } else {
            Message message = new Message();
            
            // After a failed element lookup, values that came from user replies are dropped so the
            // next pass asks again. Configured values are kept.
            if ((result.getCode() == FeedbackCode.VIEW_ELEMENT_NOT_FOUND)
			|| (result.getCode() == FeedbackCode.MULTIPLE_MATCH_FOUND)) {
                if (!TextUtils.isEmpty(vine.getCommand())) {
                }
                
                if (resIdTemporary) {
                    resId = null;
                    resIdTemporary = false;
                }
                
                if (resValueTemporary) {
                    resValue = null;
                    resValueTemporary = false;
                }
            }
            
            // Only these three codes complete the state. Every other code ends the sequence as
            // exhausted and returns false.
            if ((result.getCode() == FeedbackCode.CMD_PROCESSED_SUCCESSFULLY)
			|| (result.getCode() == FeedbackCode.MULTIPLE_MATCH_FOUND)
			|| (result.getCode() == FeedbackCode.EXECUTE_LOCALLY)) {
                // A state named "finish" ends the whole sequence for any of the three codes and
                // sets no transition.
                if (name.equals("finish")) {
                    LogUtil.verbose(TAG, "Sequence success");
                    message.what = MonitorThread.SEQUENCE_SUCCEEDED;
                    completed = true;
                    monitor.sendMessage(message);
                } else {
                    if (result.getCode() == FeedbackCode.CMD_PROCESSED_SUCCESSFULLY) {
                        if (result.getSimpleMatch() != null) {
                            vineOutput = result.getSimpleMatch();
                        }
                        
                        transition = (Transition) transitions.get("action-success");
                    } else if (result.getCode() == FeedbackCode.MULTIPLE_MATCH_FOUND) {
                        LogUtil.info(TAG, "Multiple matches");
                        transition = (Transition) transitions.get("multiple-matches");
                    } else if ((result.getCode() == FeedbackCode.EXECUTE_LOCALLY) && (ask.getType() != 0)) {
                        if (TextUtils.isEmpty(resValue)) {
                            transition = (Transition) transitions.get("action-success");
                        } else {
                            transition = (Transition) transitions.get(vine.lookupVocabulary(resValue.toLowerCase(LocaleHolder.getLocale())));

                            if (transition == null) {
                                transition = (Transition) transitions.get("default");
                            }
                        }
                    } else {
                        transition = (Transition) transitions.get("action-success");
                    }

                    // transition stays null when the state defines no matching name. onCompletion
                    // then runs nothing.
                    LogUtil.verbose(TAG, "mTransition = " + transition);
                    completed = true;
                }
            } else {
                LogUtil.error(TAG, "Sequence aborted");
                message.what = MonitorThread.SEQUENCE_EXHAUSTED;
                monitor.sendMessage(message);
            }
        }
        
        return completed;
    }

    /**
     * This performs the action's behavior that has to begin once its target
     * activity, which has been identified as the current activity, starts
     * running.
     * 
     */
    public void onActivityFound() {
        LogUtil.verbose(TAG, "Activity found");
        runInBackground();
    }

    /**
     * This performs whatever last steps are necessary to complete the state.
     * 
     */
    public void onCompletion() {
        // Cleared so a later enter() without a result does not reuse old matches.
        candidates = null;
        
        if (transition != null) {
            LogUtil.verbose(TAG, "onStateCompletion");
            transition.runActions();
        }
    }

    /**
     * Remove the transition and return its name.
     * 
     * @return The name of the transition that was stored, or null if there was
     *         none.
     */
    public String consumeTransition() {
        // One-shot: a second call returns null.
        String result = (transition != null) ? transition.getName() : null;
        transition = null;

        return result;
    }

    /**
     * Sets the failure transition as the current one and returns its name.
     * 
     * @return The String name of a failure transition, or null if none is
     *         applicable.
     */
    public String getFailureTransition() {
        String result = null;
        // Replaces any pending transition, leaving null when no failure transition is configured.
        transition = (Transition) transitions.get("action-failure");

        if (transition != null) {
            LogUtil.verbose(TAG, "Returning " + transition.getName());
            result = transition.getName();
        }

        return result;
    }

    /**
     * Prints out all the debugging attributes of the current object.
     * 
     */
    public void logState() {
        String mapens = (resMap != null) ? resMap.toString() : null;
        LogUtil.verbose(TAG, "State guts: name = " + name + ", vine action = " + vineAction + ", resid = " + resId + ", res map = "
				+ mapens + ", resvalue = " + resValue + ", ask = " + ask.toString()
				+ ", transitions = " + transitions.toString());
    }
}
