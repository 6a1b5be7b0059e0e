/*
 * Runs one conversation as a state machine whose ActionState objects, keyed by name, and whose
 * ConversationContext come from a config file parsed on a worker thread started in the
 * constructor. process and awaitConfig join that thread first, so states and config are set before
 * use. Starting at "launch", process enters the current state, or only clears its result value
 * when the same state is re-entered, and then executes it. handleResponse lets the state judge a
 * feedback result, and when it reports completion, advanceState follows the state's transition and
 * processes the next state; abort follows the failure transition instead. A null currentState ends
 * the flow.
 */
package app.monitor;

import android.content.Context;
import android.text.TextUtils;

import app.util.LogUtil;

import java.util.Map;

public class ConversationFlow {
    
    private final String tag = "AMonitor." + ConversationFlow.class.getSimpleName();
    
    /**
     * Package-visible, like configFile, utterance, config and states, so ConfigLoader can read its
     * inputs and write the results from the worker thread.
     */
    ScxmlParser engine = null;
    private Thread worker = null;
    
    String configFile = null;
    Utterance utterance = null;
    
    ConversationContext config = null;
    Map states = null;
    
    /**
     * The config must define a state named "launch" to begin with.
     */
    private String currentState = "launch";
    private String previousState = null;

    public ConversationFlow(String configFile, Utterance utterance, Context context) {
        this.configFile = configFile;
        this.utterance = utterance;
        this.engine = new ScxmlParser(context);
        startWorker();
    }
    
    public void startWorker() {
    
        worker = new Thread(new ConfigLoader(this));
        worker.start();
    }
    
    /**
     * Blocks until parsing finishes. On interrupt the error is logged and the worker is kept, so a
     * later call joins again, and config may still be null.
     */
    public ConversationContext awaitConfig() {
        
        if (worker != null) {
            try {
                worker.join();
                worker = null;
            }
            catch (InterruptedException ex) {
                LogUtil.error(tag, "Exception in parsing - " + LogUtil.stackTraceOf(ex));
            }
        }
        return config;
    }

    public void process(VineResult result) {
        if (worker != null) {
            try {
                worker.join();
                worker = null;
            }
            catch (InterruptedException ex) {
                LogUtil.error(tag, "Exception in parsing - " + LogUtil.stackTraceOf(ex));
            }
        }
        if (!TextUtils.isEmpty(currentState)) {
            // Re-running the same state as the last step clears its result value instead of
            // entering it again, and execute runs in both cases.
            if (!TextUtils.isEmpty(previousState) && currentState.equals(previousState)) {
                ((ActionState) states.get(currentState)).clearResValue();
            }
            else {
                ((ActionState) states.get(currentState)).enter(config, result);
            }
            ((ActionState) states.get(currentState)).execute();
        }
        else {
            LogUtil.error(tag, "No state!");
        }
    }
    
    /**
     * Processes the current state with no feedback result, as abort does after switching state.
     */
    public void processNext() {
        process((VineResult) null);
    }
    
    
    /**
     * Unlike process, this does not wait for parsing, so process or awaitConfig must have run
     * first.
     */
    public void handleResponse(VineResult result) {
        
        boolean next = false;
        if (!TextUtils.isEmpty(currentState)) {
            next = ((ActionState) states.get(currentState)).handleVineResult(result);
        }
        else {
            LogUtil.debug(tag, "Vine response in unknown state");
        }
        
        // proceed
        if (next) {
            advanceState(result);
        }
    }
    
    public void perform() {
        
        if (!TextUtils.isEmpty(currentState)) {
            ((ActionState) states.get(currentState)).onActivityFound();
        }
        else {
            LogUtil.debug(tag, "No state onAct");
        }
    }
    
    /**
     * onCompletion runs before the transition is consumed. An empty transition ends the flow by
     * setting currentState to null, after which later calls only log. Otherwise the next state is
     * processed with the same result, so chained transitions nest inside this call.
     */
    private void advanceState(VineResult result) {
        
        ((ActionState) states.get(currentState)).onCompletion();
        String next = ((ActionState) states.get(currentState)).consumeTransition();
        if (!TextUtils.isEmpty(next)) {
            previousState = currentState;
            currentState = ((ActionState) states.get(next)).getName();
            process(result);
        }
        else {
            LogUtil.error(tag, "No next state for " + currentState);
            currentState = null;
        }
    }
    
    /**
     * Empty input is only logged and is still forwarded to the state.
     */
    public void handleInput(String input) {
        
        if (TextUtils.isEmpty(input)) {
            LogUtil.debug(tag, "No user input");
        }
        
        if (!TextUtils.isEmpty(currentState)) {
            ((ActionState) states.get(currentState)).onUserInput(input);
        }
        else {
            LogUtil.error(tag, "Input for unknown state");
        }
    }
    
    /**
     * Returns true only when a failure transition exists and was followed. Whenever a current
     * state exists, its onCompletion runs first, even if there is no failure transition.
     */
    public boolean abort() {
        
        if (!TextUtils.isEmpty(currentState) && states != null) {
            String aborted = ((ActionState) states.get(currentState)).getFailureTransition();
            ((ActionState) states.get(currentState)).onCompletion();
            if (!TextUtils.isEmpty(aborted)) {
                previousState = currentState;
                currentState = ((ActionState) states.get(aborted)).getName();
                processNext();
                return true;
            }
            else {
            	LogUtil.debug(tag, "Unknown abort state - " + currentState);
            }
        }
        else {
            LogUtil.debug(tag, "Searching for abort in bad state");
        }
        return false;
    }
}
