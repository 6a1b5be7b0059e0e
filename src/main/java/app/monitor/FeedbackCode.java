/*
 * Enumerates the result codes a VineResult carries, each tied to an integer; fromCode turns a raw
 * integer back into its constant.
 */
package app.monitor;

import app.util.LogUtil;

public enum FeedbackCode {	

	// Vine Response code	
	FEEDBACK_UNKNOWN (-1),
	CMD_PROCESSED_SUCCESSFULLY (0),
	APP_NOT_FOUND (2),
	PREDEFINED_ACTION_FAILED (3),
	COORDINATE_CLICK_FAILED (4),
	VIEW_ELEMENT_NOT_FOUND (5),
	MULTIPLE_MATCH_FOUND (6),	
	ACTIVITY_CONTEXT_IS_NULL (7),
	INVALID_ACTIVITY_CONTEXT (8),
	INVALID_APP_CONTEXT (9),
	INVALID_INPUT (10),
	VALID_INPUT_COORDINATES (11),	
	EXECUTE_LOCALLY (12);
    
	private int code;

	FeedbackCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public static FeedbackCode fromCode(int code) {
		for (FeedbackCode e: FeedbackCode.values()) {			
			if(e.code == code) {
				return e;
			}
		}

		// An unknown integer logs an error and yields null, so callers must check before
		// comparing.
		LogUtil.error(LogTag.TAG, "Invalid resp value " + code);
		
		return null;
	}
}
