/*
 * Enumerates the integer input types sent as DIALOG_MANAGER_INPUT_TYPE; fromValue maps an integer
 * back to its constant.
 */
package app.monitor;

import app.util.LogUtil;

public enum InputType {	
		
	// Input types
	DM_INPUT_TYPE_UNKNOWN (0),
	DM_INPUT_TYPE_STRING (1),
	DM_INPUT_TYPE_RES_ID (2),
	DM_INPUT_TYPE_PREDEFINED (3),
	DM_INPUT_TYPE_COORDINATES (4),
	DM_INPUT_TYPE_USEFIRST (5),
	DM_INPUT_TYPE_INTENT (6),
	LOCAL_IN (10),
	LOCAL_OUT (11);
    
	private int value;

	
	InputType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public static InputType fromValue(int value) {
		for (InputType e: InputType.values()) {			
			if(e.value == value) {
				return e;
			}
		}

		// Unmatched values log an error and return null.
		LogUtil.error(LogTag.TAG, "Invalid req value " + value);
		
		return null;
	}
}
