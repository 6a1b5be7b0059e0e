/*
 * Maps spoken keywords to small integer action codes held in a static table that is filled once at
 * class load. Several phrasings share one code, such as "up" and "scroll up", which both give 3.
 */
package com.motorola.voice;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of keywords and the action related to them
 *
 *
 */
class KeywordKeyCodes {

  private static Map keyCodes = new HashMap();

  static {
    keyCodes.put("home", 0);
    keyCodes.put("enter", 11);
    keyCodes.put("menu", 1);
    keyCodes.put("options", 1);
    keyCodes.put("notification",
                 2);
    keyCodes.put("notifications",
                 2);
    keyCodes.put("status bar", 2);
    keyCodes.put("up", 3);
    keyCodes.put("scroll up", 3);
    keyCodes.put("down", 4);
    keyCodes.put("scroll down", 4);
    keyCodes.put("left", 5);
    keyCodes.put("scroll left", 5);
    keyCodes.put("right", 6);
    keyCodes.put("scroll right", 6);
    keyCodes.put("touch", 7);
    keyCodes.put("press", 7);
    keyCodes.put("draw left", 8);
    keyCodes.put("draw right", 9);
    keyCodes.put("unlock", 10);
    keyCodes.put("back", 12);
  }

  /**
   * Lookup is exact and case-sensitive. A keyword missing from the table makes get return null,
   * and unboxing that null to int throws NullPointerException.
   */
  public static int getKeyCode(final String keyword) {
    return (Integer) keyCodes.get(keyword);
  }
}
