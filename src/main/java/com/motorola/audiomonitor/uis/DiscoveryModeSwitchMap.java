/*
 * Lookup table, indexed by DiscoveryMode ordinal, giving each mode a switch case number.
 */
package com.motorola.audiomonitor.uis;

import com.motorola.audiomonitor.discovery.DiscoveryMode;

/**
 * Maps discovery features to switch case indices.
 */
class DiscoveryModeSwitchMap {

  static final int[] SWITCH_MAP = new int[DiscoveryMode.values().length];

  static {
    try {
      // DO_MORE_WHILE_LOCKED maps to 1; every other mode keeps 0.
      SWITCH_MAP[DiscoveryMode.DO_MORE_WHILE_LOCKED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
  }
}
