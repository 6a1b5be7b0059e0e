/*
 * Tags an utterance as a full command, a lone parameter, or invalid.
 */
package app.monitor;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import app.util.LogUtil;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScxmlParser {

	private static String TAG = "AMonitor." + ScxmlParser.class.getSimpleName();
	
	private InputStream inputStream = null;
	private AssetManager assets = null;
	private XmlPullParser parser = null;
	String stateMachineName = null;
	/**
	 * Collects document-wide settings from data and app-version elements. Nothing here resets it
	 * or states, so two loads on one instance merge both files.
	 */
	ConversationContext config = new ConversationContext();
	/**
	 * Filled at each closing state tag and keyed by state id; a repeated id replaces the earlier
	 * ActionState.
	 */
	Map<String, ActionState> states = new HashMap<String, ActionState>(); 
	Utterance commandSource = null;
	private boolean inAppVersion = false;
	private boolean inState = false;
	private ActionState currentState = null;
	
	private MonitorThread dispatcher = null;
	
	public ScxmlParser(Context ctx) {
		assets = ctx.getAssets();
		parser = Xml.newPullParser();
		dispatcher = MonitorThread.getInstance();
	}
	
	/**
	 * A file of the same name on external storage wins over the bundled asset only when it exists
	 * and EulaManager.enabled is set. If opening fails, the dispatcher is asked to retry and
	 * parsing is skipped.
	 */
	public void load(String fileName, Utterance request) {
		commandSource = request;		
		try {
			File file = new File(Environment.getExternalStorageDirectory()+ File.separator + fileName);
			
			if (file.exists()&&EulaManager.enabled)
			{
			    inputStream = new FileInputStream(file);
			    LogUtil.debug(TAG, "xml read from sd card");
			}
			else
			{
				inputStream = assets.open(fileName);
				LogUtil.debug(TAG, "xml read from assets");
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "Unable to open file - " + e.getMessage());
			Message message = new Message();
			message.what = MonitorThread.RETRY_LAST_ACTION;
			dispatcher.sendMessage(message);
			return;
		} catch (NullPointerException e) {
			LogUtil.error(TAG, "Unable to open asset - " + e.getMessage());
			Message message = new Message();
			message.what = MonitorThread.RETRY_LAST_ACTION;
			dispatcher.sendMessage(message);
			return;
		}
		
		try {
			if (inputStream != null) {
				// The stream is closed even when parse stops early. A close failure is only
				// logged, because parse has already sent its result by then.
				try {
					parse();
				} finally {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "Unable to close file - " + e.getMessage());
		}
		LogUtil.verbose(TAG, "Asset parsed");
	}

	/**
	 * Reads the inputStream field, so load must open it first. Exactly one message goes to the
	 * dispatcher, after every collected state has been logged, whether or not parsing failed.
	 */
	public void parse() {
		// 1003 reports a successful parse, 1004 a failed or malformed one
		Message message = new Message();
		message.what = 1003;
		boolean inScXML = false;
		
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			// Advances past the start-of-document event so the loop begins at the first real
			// event.
			parser.next();
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, which is why only the tag cases use it.
				String eltName = parser.getName();
				
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (eltName.equalsIgnoreCase("scxml")) inScXML = true;
						
						if (eltName.equalsIgnoreCase("data")) handleData();
						else if (eltName.equalsIgnoreCase("state")) {
							handleState();
						} else if (eltName.equalsIgnoreCase("app-version")) {
							inAppVersion = true;
							handleAppVersion();
						} else if (eltName.equalsIgnoreCase("transition")) {
							handleTransition();
						}
						break;
						
					case XmlPullParser.TEXT:
						break;
	
					case XmlPullParser.END_TAG:
						if (eltName.equalsIgnoreCase("scxml")) inScXML = false;
						if (eltName.equalsIgnoreCase("state")) {
							// Stores the finished state under its id and closes it, so later data
							// and transition elements go to config or are dropped.
							states.put(currentState.getName(), currentState);
							inState = false;
						} else if (eltName.equalsIgnoreCase("app-version")) {
							inAppVersion = false;
						}
						break;
						
					default:
						break;
					}
				
					eventType = parser.next();
				
				}
			} catch (XmlPullParserException e) {
				// A parse error turns the message into a retry but keeps the states collected
				// before the error.
				LogUtil.error(TAG, e.getMessage());
				message.what = MonitorThread.RETRY_LAST_ACTION;
			} catch (IOException e) {
				LogUtil.error(TAG, e.getMessage());
				message.what = MonitorThread.RETRY_LAST_ACTION;
			} catch (IllegalStateException e) {
				LogUtil.error(TAG, e.getMessage());
				message.what = MonitorThread.RETRY_LAST_ACTION;
			}
		
		notifyStates();
		
		// the scxml element was never closed
		if (inScXML == true) {
			// The retry code replaces the success code even when no exception was raised.
			message.what = MonitorThread.RETRY_LAST_ACTION;
			LogUtil.error(TAG, "Malformed!");

		}
		dispatcher.sendMessage(message);

	}
	
	/**
	 * Records the supported attribute of each app-version element as a flag set to true in config.
	 */
	private void handleAppVersion() {
		if (inAppVersion) {
			LogUtil.verbose(TAG, "Supported app version - " + parser.getAttributeValue(null, "supported"));
			config.putFlag(parser.getAttributeValue(null, "supported"), true);
		}
	}
	
	/**
	 * Outside a state, each known id copies expr into one config setter, and a thesaurus entry
	 * also takes its lang and keys. Inside a state, data with an empty expr or no id is skipped,
	 * and known ids fill currentState. Unknown ids are ignored in both cases.
	 */
	private void handleData() {
		String expro = parser.getAttributeValue(null, "expr");
		String id = parser.getAttributeValue(null, "id");
		if (!inState) {
			
			if (id == null) {
				return;
			} else if (id.equals("template-version")) {
				config.setDomain(expro);
			} else if (id.equals("app-name")) {
				config.setIntent(expro);
			} else if (id.equals("app-command")) {
				config.setSlot(expro);
			} else if (id.equals("app-package")) {
				config.setValue(expro);
			} else if (id.equals("account-type")) {
				config.setLabel(expro);
			} else if (id.equals("thesaurus")) {
				String lang = parser.getAttributeValue(null, "lang");
				String keys = parser.getAttributeValue(null, "keys");
				config.addVocabulary(lang, keys, expro);
			}
			return;
		} else {
			if (TextUtils.isEmpty(expro) || id == null) {
				return;
			}
			
			if (id.equals("input-category")) {
				currentState.setVineAction(expro);
			} else if (id.equals("input-resid")) {
				String lang = parser.getAttributeValue(null, "lang");
				// With a lang attribute this becomes a per-language resource mapping. Without one,
				// the value becomes the state's single resource id and any @input/ reference is
				// captured.
				if (!TextUtils.isEmpty(lang)) {
					currentState.addResMapping(expro, lang);
				} else
					currentState.setResId(resolveInput(expro));
			} else if (id.equals("input-restype")) {
				currentState.setViewElementType(expro);
			} else if (id.equals("input-resvalue")) {
				currentState.setResValue(resolveInput(expro));
			} else if (id.equals("ask-type")) {
				currentState.setAskTitle(expro);
			} else if (id.equals("ask-string")) {
				currentState.setAskPrompt(expro, false);
			} else if (id.equals("ask-string-param")) {
				currentState.setAskHint(expro, false);		
			} else if (id.equals("ask-string-alt")) {
				currentState.setAskPrompt(expro, true);
			} else if (id.equals("ask-string-param-alt")) {
				currentState.setAskHint(expro, true);				
			} else if (id.equals("show-line-one") || id.equals("show-line-two") || id.equals("show-line-three") || id.equals("show-line-four")) {
				// The id itself is passed so the state can tell which of the four lines it sets.
				currentState.setLine(id, expro);
			} else if (id.equals("show-line-one-param") || id.equals("show-line-two-param") || id.equals("show-line-three-param") || id.equals("show-line-four-param")) {
				currentState.addLineParams(id, expro);		
			} else if (id.equals("in-activity")) {
				currentState.setTargetActivity(expro);
			} else if (id.equals("resume-delay")) {
				currentState.setResumeDelay(expro);
			} 
		}
		
		
		
	}	
	
	/**
	 * Starts a fresh ActionState named by the id attribute. Only one state is tracked, so a state
	 * opened inside another replaces currentState.
	 */
	private void handleState() {
		currentState = new ActionState();
		currentState.setName(parser.getAttributeValue(null, "id"));
		inState = true;
	}
	
	/**
	 * A missing or empty target is only logged and the transition is still added. Transitions
	 * outside any state are dropped.
	 */
	private void handleTransition() {
		String evento = parser.getAttributeValue(null, "event");
		String target = parser.getAttributeValue(null, "target");
		String action = parser.getAttributeValue(null, "action");
		
		if (TextUtils.isEmpty(target)) {
			LogUtil.debug(TAG, "Null target for " + evento);
		}
		
		if (inState) currentState.addTransition(evento, target, action);
	}
	
	
	public ConversationContext getConfig() {
		return config;
	}

	/**
	 * Returns the parser's own map, so callers see and can change its states.
	 */
	public Map getStates() {
		return states;
	}
	
	// stores the spoken value for an "@input/" reference in the config; the reference itself is returned
	private String resolveInput(String expro) {
		String value = expro;
		// Example: "@input/contact" cuts the key after the seven-character prefix, giving
		// "contact". It asks commandSource for that key and stores the answer under the full
		// reference, so the prefix is assumed to sit at the start.
		if (value.indexOf("@input/") != -1) {			
			value = commandSource.getParameter(value.substring("@input/".length()));
			config.storeUserInput(expro, value);
			LogUtil.verbose(TAG, "stored utterance for " + expro + " = " + value);
		}
		return expro;
	}
	
	/**
	 * Only logs the count and each state; nothing is changed.
	 */
	private void notifyStates() {
		LogUtil.verbose(TAG, states.size() + " states added");
		
		for (ActionState state : states.values()) {
			state.logState();
		}
		
	}
}
