package com.motorola.audiomonitor.actions.utils;

import java.util.List;

/**
 * This is a callback interface that informs when data has been updated by the implementation of DataUpdater.
 *
 */
public interface DataUpdateListener {
	/**
	 * Called with the new items, only when an update produced at least one.
	 */
	void onDataUpdated(List items);
}
