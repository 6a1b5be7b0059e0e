/*
 * Holds per-flow configuration and runtime data: domain, intent, slot, value and label fields,
 * boolean flags, a per-language vocabulary that maps spoken words to a mapping value, and the user
 * inputs collected during the conversation, keyed by name. AppStateChecker uses value as a package
 * name and the flag keys as accepted version codes. AskContent reads the stored inputs to fill
 * prompts.
 */
package app.monitor;

import android.text.TextUtils;

import app.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConversationContext {
	
	private final String tag = "AMonitor." + ConversationContext.class.getSimpleName();
	
	private String domain = null;
	private String intent = null;
	private String slot = null;
	
	private String value = null;
	private String label = null;
	
	private ThesaurusStore vocabulary = null;
	
	private Map flags = null;
    private Map inputs = null;
    
    private String command = null;
	
    
    public ConversationContext() {
    	
    	super();
    	
    	flags = new HashMap();
    	inputs = new HashMap();
    	
    	vocabulary = new ThesaurusStore();
    }
    
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void putFlag(String key, boolean value) {
		flags.put(key, value);
	}
	
	public String getValue() {
	    return value;
	}
	
	public String getLabel() {
	    return label;
	}
	
	public Map getFlags() {
	    return flags;
	}
	
	public String getCommand() {
	    return command;
	}
	
	/**
	 * An empty or null command is ignored and the previous one is kept.
	 */
	public void setCommand(String command) {
	    if (!TextUtils.isEmpty(command)) {
            this.command = command;
        }
	}
	
	/**
	 * value is a comma-separated word list, and each word is trimmed and lower-cased in the
	 * language's locale before being stored against mapping. Example: ("en", "Yes, Yeah",
	 * "confirm") stores "yes" and "yeah".
	 */
	public void addVocabulary(String language, String value, String mapping) {
		
		if (!TextUtils.isEmpty(value)) {
			String[] items = value.split(",");
			for (int i = 0; i < items.length; i++) {
			    vocabulary.put(language, items[i].trim().toLowerCase(
						new Locale(language)), mapping);
			}
		}
	}
	
	/**
	 * The input is passed on as given, without the trimming and lower-casing applied when words
	 * are stored.
	 */
	public String lookupVocabulary(String in) {
		return vocabulary.get(in);
	}
	
	/**
	 * An empty key is ignored; a null value is stored and still counts as present for
	 * hasUserInput.
	 */
	public void storeUserInput(String key, String value) {
       if (!TextUtils.isEmpty(key)) {
           LogUtil.verbose(tag, "storeUserInput for " + key + " - " + value);
           inputs.put(key, value);
        }
	}
	
	public boolean hasUserInput(String key) {
	    return inputs.containsKey(key);
	}
	
	/**
	 * True only for a key stored with a null or empty value; an absent key gives false.
	 */
	public boolean isInputEmpty(String key) {
	    return hasUserInput(key) && TextUtils.isEmpty((CharSequence) inputs.get(key));
	}
	
	public String getUserInput(String key) {
	    LogUtil.debug(tag, "User input: " + inputs.toString());
	    return (String) inputs.get(key);
	}
}
