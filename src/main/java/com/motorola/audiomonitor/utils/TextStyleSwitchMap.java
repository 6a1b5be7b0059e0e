package com.motorola.audiomonitor.utils;

class TextStyleSwitchMap {
    /**
     * Indexed by TextStyle ordinal. Normal, Bold and Normal_Bold map to 1, 2 and 3, and any other
     * constant stays 0.
     */
    static final int[] $SwitchMap$com$motorola$audiomonitor$utils$TextStyle;

    static {
        $SwitchMap$com$motorola$audiomonitor$utils$TextStyle = new int[TextStyle.values().length];

        // Each entry is guarded so that a constant missing at run time leaves its slot at 0
        // instead of failing class initialization.
        try {
            $SwitchMap$com$motorola$audiomonitor$utils$TextStyle[TextStyle.Normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$motorola$audiomonitor$utils$TextStyle[TextStyle.Bold.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$motorola$audiomonitor$utils$TextStyle[TextStyle.Normal_Bold.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
