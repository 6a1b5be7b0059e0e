/*
 * Translates action names such as STRING or LOCAL_IN into InputType integers for the command
 * bundle.
 */
package app.monitor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class InputTypeMap {
	private static Map INPUT_TYPES = new HashMap();
	
	static {		
		INPUT_TYPES.put("STRING", InputType.DM_INPUT_TYPE_STRING.getValue());
		INPUT_TYPES.put("RESID", InputType.DM_INPUT_TYPE_RES_ID.getValue());
		INPUT_TYPES.put("PREDEFINED", InputType.DM_INPUT_TYPE_PREDEFINED.getValue());
		INPUT_TYPES.put("COORDINATE", InputType.DM_INPUT_TYPE_COORDINATES.getValue());
		INPUT_TYPES.put("USEFIRST", InputType.DM_INPUT_TYPE_USEFIRST.getValue());
		INPUT_TYPES.put("INTENT", InputType.DM_INPUT_TYPE_INTENT.getValue());
		INPUT_TYPES.put("LOCAL_IN", InputType.LOCAL_IN.getValue());
		INPUT_TYPES.put("LOCAL_OUT", InputType.LOCAL_OUT.getValue());
	}
	
	public static int getInputType(String name) {
		// Stays -1 for an empty or null name.
		int result = -1;
		
		if(!TextUtils.isEmpty(name)) {
			try {
				// An unknown name makes get return null, and unboxing that null throws
				// NullPointerException, which is caught so the result stays -1.
				result = (Integer) INPUT_TYPES.get(name);
			} catch (NullPointerException e) {
			}
		}
		
		return result;
	}
}
