/*
 * Lookup table from TextStyle ordinals to the case numbers 1, 2 and 3 for Normal, Bold and
 * Normal_Bold. Any other constant maps to 0. Each entry is filled in its own try, so a constant
 * missing at run time only leaves its slot at 0.
 */
package com.motorola.audiomonitor.utils;

class TextStyleSwitchMap {
    static final int[] SWITCH_MAP;

    static {
        SWITCH_MAP = new int[TextStyle.values().length];

        try {
            SWITCH_MAP[TextStyle.Normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[TextStyle.Bold.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[TextStyle.Normal_Bold.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
