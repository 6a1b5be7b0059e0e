/*
 * Maps integer failure codes to string resource references; getMessage returns null for a code
 * with no entry, which callers treat as nothing to say.
 */
package app.monitor;

import android.util.SparseArray;

public class ErrorMessages {
    private static SparseArray MESSAGES = new SparseArray();
    
	static {		
		MESSAGES.put(203, "@string/app_not_installed" );
		MESSAGES.put(204, "@string/fb_not_loggedin" );
		MESSAGES.put(201, "@string/app_disabled");
		MESSAGES.put(202, "@string/app_version_mismatch");

		// Three monitor failure codes share one message.
		MESSAGES.put(MonitorThread.SEQUENCE_FAILED, "@string/sequence_failed");
		MESSAGES.put(MonitorThread.SEQUENCE_EXHAUSTED, "@string/sequence_failed");
		MESSAGES.put(MonitorThread.RETRY_LAST_ACTION, "@string/sequence_failed");
	}
	
	public static String getMessage(int key) {
		return (String) MESSAGES.get(key);
	}
}
