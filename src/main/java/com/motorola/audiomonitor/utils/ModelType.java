/*
 * Lists two model kinds, ACOUSTIC and SEARCH, in that ordinal order.
 */
package com.motorola.audiomonitor.utils;

public enum ModelType {
    ACOUSTIC,
    SEARCH;
}
