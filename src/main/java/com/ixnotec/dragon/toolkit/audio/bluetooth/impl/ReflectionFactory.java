package com.ixnotec.dragon.toolkit.audio.bluetooth.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Convenience helpers around the {@link java.lang.reflect} library.
 */
public class ReflectionFactory {
  /**
   * Holds static helpers only and is not meant to be instantiated.
   */
  private ReflectionFactory() {
  }

  /**
   * @param className the class full name
   * @return newly instantiated object or null
   */
  public static Object newObject(String className) {
    // Uses the no-argument constructor. Exceptions thrown by that constructor itself are not
    // caught and propagate.
    Object newObject = null;
    if (className != null) {
      try {
        newObject = Class.forName(className).newInstance();
      } catch (ClassNotFoundException cnfe) {
      } catch (IllegalAccessException iae) {
      } catch (InstantiationException ie) {
      }
    }
    return newObject;
  }

  /**
   * @param constructor the constructor to use
   * @param param the parameters
   * @return newly instantiated object or null
   */
  public static Object newObject(Constructor constructor, Object... param) {
    Object newObject = null;
    // Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException and
    // yield null. Wrong arguments raise IllegalArgumentException, which propagates.
    if (constructor != null) {
      try {
        newObject = constructor.newInstance(param);
      } catch (IllegalAccessException iae) {
      } catch (InstantiationException ie) {
      } catch (InvocationTargetException ite) {
      }
    }
    return newObject;
  }

  /**
   * method could be null if one of the cases bellow :<br/>
   * 1. className or methodName is null <br/>
   * 2. class doesn't exist or method doesn't exist
   * 
   * @param className the class name
   * @param methodName the method name
   * @param parameterTypes the parametertypes (if null taken as emtpy {@link Class})
   * @return a {@link Method} or null
   */
  public static Method getMethod(String className, String methodName, Class... parameterTypes) {
    Method method = null;
    if (className != null && methodName != null) {
      try {
        // Finds public methods only, including inherited ones.
        method = Class.forName(className).getMethod(methodName, parameterTypes);
      } catch (ClassNotFoundException cnfe) {
      } catch (IllegalArgumentException iae) {
      } catch (NoSuchMethodException nsme) {
      }
    }
    return method;
  }

  /**
   * Get a {@link Class} from class name.
   * 
   * @param className the class full name
   * @return corresponding {@link Class} object or null if class is not found
   */
  public static Class getClassForName(String className) {
    // Class.forName cannot load primitive types, so their keywords are mapped by hand. For
    // example, "int" yields int.class, while "Integer" yields null.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      if ("int".equals(className)) {
        return int.class;
      } else if ("boolean".equals(className)) {
        return boolean.class;
      } else if ("float".equals(className)) {
        return float.class;
      } else if ("double".equals(className)) {
        return double.class;
      } else if ("char".equals(className)) {
        return char.class;
      } else if ("byte".equals(className)) {
        return byte.class;
      } else if ("void".equals(className)) {
        return void.class;
      } else if ("short".equals(className)) {
        return short.class;
      } else if ("long".equals(className)) {
        return long.class;
      } else {
        return null;
      }
    }

  }

  /**
   * Get a method using full name as Stings
   * 
   * @param className the class name
   * @param methodName the method name
   * @param parameterTypes the parametertypes
   * @return the corresponding (nullable) {@link Method} object
   */
  public static Method getMethodFromStrings(String className, String methodName, String... parameterTypes) {
    // parameterTypes must not be null, since its length is read before any check. Type names that
    // do not resolve leave null entries in the array.
    Class[] classes = new Class[parameterTypes.length];
    for (int i = 0; i < classes.length; i++) {
      classes[i] = getClassForName(parameterTypes[i]);
    }
    if (className != null && methodName != null) {
      try {
        return Class.forName(className).getMethod(methodName, classes);
      } catch (ClassNotFoundException cnfe) {
      } catch (IllegalArgumentException iae) {
      } catch (NoSuchMethodException nsme) {
      }
    }
    return null;
  }

  /**
   * Get a constructor using full name as Stings
   * 
   * @param className the class name
   * @param parameterTypes the parametertypes
   * @return the corresponding (nullable) {@link Constructor} object
   */
  public static Constructor getConstructorFromStrings(String className, String... parameterTypes) {
    // Each type name is resolved first; a null className then yields null.
    Class[] classes = new Class[parameterTypes.length];
    for (int i = 0; i < classes.length; i++) {
      classes[i] = getClassForName(parameterTypes[i]);
    }
    if (className != null) {
      try {
        return Class.forName(className).getConstructor(classes);
      } catch (ClassNotFoundException cnfe) {
      } catch (IllegalArgumentException iae) {
      } catch (NoSuchMethodException nsme) {
      }
    }
    return null;
  }

  /**
   * Get a field
   * 
   * @param className the enclosing class
   * @param fieldName the field
   * @return a (nullable){@link Field}
   */
  public static Field getField(String className, String fieldName) {
    Field field = null;
    if (className != null && fieldName != null) {
      try {
        // Finds public fields only, including inherited ones.
        field = Class.forName(className).getField(fieldName);
      } catch (ClassNotFoundException cnfe) {
      } catch (NoSuchFieldException nsfe) {
      }
    }
    return field;
  }
}
