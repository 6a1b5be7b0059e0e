package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class-based lookups over {@link ReflectionFactory}: each yields null when the platform lacks the
 * class, method or field.
 */
final class Reflection {

    Class getClassForName(String className) {
        return ReflectionFactory.getClassForName(className);
    }

    Method getMethod(Class cls, String methodName, Class... parameterTypes) {
        return cls == null ? null : ReflectionFactory.getMethod(cls.getName(), methodName, parameterTypes);
    }

    /** The value of a public static field, or null. */
    Object getFieldValue(Class cls, String fieldName) {
        Field field = cls == null ? null : ReflectionFactory.getField(cls.getName(), fieldName);
        if (field == null) {
            return null;
        }
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
