/*
 * Callbacks that HeadsetProtocolHandler calls when a toggle packet reports AoV on or off.
 */
package com.motorola.audiomonitor.bluetooth.utils;

public interface HeadsetCallback {

	void onAoVEnabled();
	void onAoVDisabled();
}
