/*
 * Three text style constants; Normal_Bold is a value distinct from Normal and Bold.
 */
package com.motorola.audiomonitor.utils;

public enum TextStyle {
    Normal,
    Bold,
    Normal_Bold
}
