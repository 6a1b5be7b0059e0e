package com.ixnotec.dragon.toolkit.util;

import android.util.Log;

/**
 * The toolkit's log. Each message is tagged with the class of its source: a Class is used as is,
 * any other object gives its own class.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(Object source, String message) {
        Log.e(tag(source), message);
    }

    public static void error(Object source, String message, Throwable t) {
        Log.e(tag(source), message, t);
    }

    public static void warn(Object source, String message) {
        Log.w(tag(source), message);
    }

    public static void warn(Object source, String message, Throwable t) {
        Log.w(tag(source), message, t);
    }

    public static void info(Object source, String message) {
        Log.i(tag(source), message);
    }

    public static void debug(Object source, String message) {
        Log.d(tag(source), message);
    }

    public static void verbose(Object source, String message) {
        Log.v(tag(source), message);
    }

    private static String tag(Object source) {
        if (source == null) {
            return "toolkit";
        }
        Class<?> c = source instanceof Class ? (Class<?>) source : source.getClass();
        // Anonymous and local classes have no simple name; their binary name is used instead.
        String name = c.getSimpleName();
        return name.length() > 0 ? name : c.getName().substring(c.getName().lastIndexOf('.') + 1);
    }
}
