/*
 * Process-wide mutable settings kept in static fields; debug and defaultLocale are read by other
 * recognizer classes.
 */
package recognizer;

public class Config {
    public static int initErrorCount = 0;
    public static boolean debug = false;
    public static String defaultLocale = "en_US";
    public static int sampleRate = 16000;
}
