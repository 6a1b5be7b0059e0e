package com.ixnotec.dragon.toolkit.util.internal;

/**
 * Argument and state checks of the toolkit's public calls. A failed argument check throws
 * IllegalArgumentException naming the argument; a failed state check throws
 * IllegalStateException naming the object's class.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void checkArgNotNull(String name, Object value) {
        checkNotNull(name, value);
    }

    public static void checkArgument(String name, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Invalid argument: " + name);
        }
    }

    public static void checkArgument(String name, String expected, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(name + " must be " + expected);
        }
    }

    /** A string argument must be neither null nor empty. */
    public static void checkArgument(String name, String value) {
        checkString(name, value);
    }

    public static void checkCondition(String name, String expected, boolean condition) {
        checkArgument(name, expected, condition);
    }

    public static void checkString(String name, String value) {
        checkArgument(name, "a non-empty string", value != null && value.length() > 0);
    }

    public static void checkStringArgument(String name, String value) {
        checkString(name, value);
    }

    public static void checkNotEmpty(String name, String value) {
        checkString(name, value);
    }

    public static void checkStrings(String name, String[] values) {
        checkNotNull(name, values);
        for (String value : values) {
            checkString(name, value);
        }
    }

    /** At least one of the values must be non-null; names lists them all. */
    public static void checkAnyNotNull(String names, Object... values) {
        for (Object value : values) {
            if (value != null) {
                return;
            }
        }
        throw new IllegalArgumentException("At least one of " + names + " must not be null");
    }

    public static void checkAtLeastOneNotNull(String names, Object... values) {
        checkAnyNotNull(names, values);
    }

    /** One of the two values at least must be non-null. */
    public static void checkOneNotNull(String names, Object first, Object second) {
        checkAnyNotNull(names, first, second);
    }

    public static void checkState(Object owner, boolean condition) {
        checkState(owner, condition, "Illegal state");
    }

    public static void checkState(Object owner, boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(owner.getClass().getName() + ": " + message);
        }
    }

    public static void checkTrue(Object owner, boolean condition, String message) {
        checkState(owner, condition, message);
    }
}
