package com.motorola.audiomonitor.actions.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is an abstract class to update data of any kind.  This class will inform the {@link DataUpdateListener}
 * when data is updated.  The {@link DataUpdateListener} can listen for and respond to these updates.
 *
 */
public abstract class DataUpdater {
	private final Object lock = new Object();
	private final List items = new ArrayList();
	/**
	 * Copy-on-write, so notification iterates a snapshot even if the list changes meanwhile.
	 */
	private final List listeners = new CopyOnWriteArrayList();
	
	public DataUpdater(List updateListeners) {
		if(updateListeners == null)
			throw new IllegalArgumentException("updateListener is null");
		
		listeners.addAll(updateListeners);
	}
	
	/**
	 * onUpdate runs outside the lock. Replacing items and notifying happen inside it, so listeners
	 * run while the lock is held.
	 */
	public void update(){
		List updatedItems = new ArrayList();
		onUpdate(updatedItems);
		
		synchronized(lock){
			items.clear();
			items.addAll(updatedItems);
			notifyListeners(updatedItems);
		}
	}
	
	private void notifyListeners(List updatedItems) {
		// An empty update still clears items but notifies nobody.
		if (listeners == null || updatedItems.size() <= 0)
			return;
		
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			DataUpdateListener listener = (DataUpdateListener) i.next();
			listener.onDataUpdated(updatedItems);
		}
	}
	
	protected abstract void onUpdate(List params);
	
	public void clear() {
		listeners.clear();
		synchronized(lock){
			if(items != null)
				items.clear();
		}
	}
}
