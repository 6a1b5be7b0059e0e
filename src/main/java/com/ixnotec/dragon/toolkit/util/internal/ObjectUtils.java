package com.ixnotec.dragon.toolkit.util.internal;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
