/*
 * Wraps the data of one spoken request. It is either a command whose properties come from a
 * CommandContext, or a single event stored under "parameter".
 */
package app.monitor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import parse.CommandContext;

public class Utterance implements Serializable{

	private static String TAG = "AMonitor." + Utterance.class.getSimpleName();

	private CommandType type = CommandType.INVALID;
	private Map<String, String> data = new HashMap<String, String>();
	
	public Utterance(CommandContext ctx) {
		type = CommandType.COMMAND;
		data = ctx.getProperties();
	}
	
	public Utterance(String event) {
		data.put("parameter", event);
		type = CommandType.PARAMETER;
	}
	
	public boolean isCommand() {
		return type == CommandType.COMMAND;
	}
	
	public String getAppName() {
		return data.get("app_name");
	}
	
	public String getCommand() {
		return data.get("command");
	}
	
	// a parameter whose value equals its own name is treated as unset
	public String getParameter(String param) {
		// Example: with "contact" mapped to "home" this returns "home"; with "contact" mapped to
		// "contact", or absent, it returns null.
		String value = param.equals(data.get(param))? null : data.get(param);
		return value;
	}
}
