/*
 * Runs on a ConversationFlow's worker thread, parsing the flow's config file for its utterance and
 * writing the parsed config and state map back into the owning flow.
 */
package app.monitor;

class ConfigLoader implements Runnable {
    
    final ConversationFlow owner;
    
    ConfigLoader(ConversationFlow owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void run() {
        
        owner.engine.load(owner.configFile, owner.utterance);
        owner.config = owner.engine.getConfig();
        owner.states = owner.engine.getStates();
    }
}
