/*
 * Lists four transition kinds: START, CLOSE, CROSS_FADE and NO_ANIM.
 */
package com.motorola.audiomonitor.utils;

public enum TransitionType {
    START,
    CLOSE,
    CROSS_FADE,
    NO_ANIM
}
