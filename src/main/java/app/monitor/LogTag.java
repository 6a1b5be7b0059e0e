/*
 * Holds a shared log tag used by the enum lookup errors.
 */
package app.monitor;

public final class LogTag {
	static String TAG = "AMonitor." + LogTag.class.getSimpleName();
}
