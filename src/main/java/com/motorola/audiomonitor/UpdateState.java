/*
 * Three-valued state; ordinals run NONE 0, GOT_VIP_UPDATE 1, LAST_UPDATE_MADE 2.
 */
package com.motorola.audiomonitor;

public enum UpdateState {
    NONE,
    GOT_VIP_UPDATE,
    LAST_UPDATE_MADE
}
