package app.util;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * LogUtil class is a log wrapper do log info/verbose/warn/debug/error
 */
public class LogUtil {
	
    /**
     * All three flags copy EulaManager.enabled once, when this class initializes. Because they are
     * final, verbose, info and debug do not follow any later change to that field.
     */
    public static final boolean VERBOSE = EulaManager.enabled ;
    public static final boolean DEBUG = EulaManager.enabled;
    public static final boolean INFO = EulaManager.enabled;

	
    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * May be disabled if {@link #VERBOSE} is set to {@code false}.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param info The message you would like logged.
     */
    public static int verbose(String tag, String info) {

	// Returns 0 when logging is off; otherwise returns whatever Log.v returns. info and debug
	// follow the same pattern.
	return VERBOSE ? android.util.Log.v(tag, info) : 0;
    }

    /**
     * Send a {@link android.util.Log#INFO} log message.
     * May be disabled if {@link #INFO} is set to {@code false}.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int info(String tag, String msg) {

	return INFO ? android.util.Log.i(tag, msg) : 0;
    }
    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * May be disabled if {@link #DEBUG} is set to {@code false}.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int debug(String tag, String msg) {
	return DEBUG ? android.util.Log.d(tag, msg) : 0;
    }
    /**
     * Send a {@link android.util.Log#WARN} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int warn(String tag, String msg) {
	// warn and error read EulaManager.enabled on every call instead of using a cached flag.
	return EulaManager.enabled ? android.util.Log.w(tag, msg) : 0;
    }


    /**
     * Send an {@link android.util.Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int error(String tag, String msg) {

	return EulaManager.enabled ? android.util.Log.e(tag, msg) : 0;
    }

    public static String stackTraceOf(Throwable t) {
	// While logging is off this returns an empty string rather than null, so callers can
	// concatenate the result directly.
	return 	EulaManager.enabled ? android.util.Log.getStackTraceString(t) : "";
    }
    
}
