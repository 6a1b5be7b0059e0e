package com.motorola.audiomonitor.utils;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Queue of JSON entries that records when each was added and can drop entries that were flagged
 * deleted or have outlived maxAgeMs. Entries that are not JsonObjects get no timestamp.
 */
public class PersistentAgingQueue extends PersistentQueue<JsonElement> {

	private static final String TAG = "AMonitor.Q." + PersistentAgingQueue.class.getSimpleName();
	private long maxAgeMs;

	@Override
	public void add(int idx, JsonElement jsonElement) {
		// Every add path below stamps first and then calls the super method. Calling this class's
		// add from them would loop back here.
		insertAt(idx, jsonElement);
	}

	@Override
	public boolean add(JsonElement jsonElement) {
		return append2(jsonElement);
	}

	@Override
	public void addFirst(JsonElement jsonElement) {
		pushFront(jsonElement);
	}

	@Override
	public void addLast(JsonElement jsonElement) {
		pushBack(jsonElement);
	}

	public PersistentAgingQueue() {
		super();
		// With Long.MAX_VALUE, now minus a stamp can never exceed the limit, so nothing expires
		// until setMaxAgeMs is called.
		maxAgeMs = Long.MAX_VALUE; // important default
		if (EulaManager.enabled) { Log.d(TAG, "Default Constructor, after super:" + size()); }
	}

	public PersistentAgingQueue(String filePathArg) throws FileNotFoundException, UnsupportedEncodingException {
		super(filePathArg);

		maxAgeMs = Long.MAX_VALUE; // important default
		if (EulaManager.enabled) { Log.d(TAG, "Constructor, after super: cls:"+describe() + " size:" + size()); }
		
		// A missing file throws FileNotFoundException. A parse error, or a non-null root that is
		// not an array, also propagates out of the constructor.
		synchronized (this) {
			FileInputStream in = null;
			JsonReader jsonReader = null;
			try {
				in = new FileInputStream(filePathArg);
				jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
				if (EulaManager.enabled) { Log.d(TAG, "Constructor, after creating JsonReader:" + describe() + " size:" + size()); }
	
				JsonElement rootElt = new JsonParser().parse(jsonReader);
				
				JsonArray list = rootElt.isJsonNull() ? new JsonArray() : rootElt.getAsJsonArray();
				if (EulaManager.enabled) { Log.d(TAG, "Constructor, after parse, " + describe() + " list.size:"+list.size() + " this.size:" + size()); }
				
				// Goes through super.add, which skips the stamping in this class, so loaded
				// entries are not given a new time.
				for(JsonElement elt : list) {
					super.add(elt);
				}
				if (EulaManager.enabled) { Log.d(TAG, "Constructor: aft iterating through queue:" + describe() + " result: size="+size()); }
			} finally {
				if (jsonReader != null) try { jsonReader.close(); } catch (IOException e) { }
				if (in != null)try { in.close(); } catch (IOException e) { }
			}
		}
	}

	/** Stamps the element with the current time, if it is an object. */
	private void stampAgingTime(JsonElement elt) {
		// addProperty replaces an existing stamp, so re-adding an element restarts its age.
		if( elt instanceof JsonObject) {
			((JsonObject) elt).addProperty("agingDateTimeMs", System.currentTimeMillis());
		}
	}
	
	private void stampAllAgingTimes(Collection<? extends JsonElement> elements) {
		for(JsonElement elt : elements) {
			stampAgingTime(elt);
		}
	}

	@Override
	public boolean addAll(Collection<? extends JsonElement> objects) {
		// Stamps the caller's elements in place before they are stored.
		stampAllAgingTimes(objects);
		return super.addAll(objects);
	}

	@Override
	public boolean addAll(int location, Collection<? extends JsonElement> objects) {
		stampAllAgingTimes(objects);
		return super.addAll(location, objects);
	}

	public void pushFront(JsonElement jsonElement) {
		stampAgingTime(jsonElement);
		super.addFirst(jsonElement);
	}
	
	public void pushBack(JsonElement jsonElement) {
		stampAgingTime(jsonElement);
		super.addLast(jsonElement);
	}
	
	public boolean append2(JsonElement jsonElement) {
		stampAgingTime(jsonElement);
		return super.add(jsonElement);
	}
	
	public void insertAt(int idx, JsonElement jsonElement) {
		stampAgingTime(jsonElement);
		super.add(idx, jsonElement);
	}
	
	/** Copies the current entries into a JsonArray. */
	private JsonArray snapshot() {
		// The array copy is taken under the lock. The loop that builds the JsonArray runs on that
		// copy, so later changes to the queue do not affect it.
		JsonArray list = new JsonArray();
		final JsonElement[] snapArray;
		// quickly take a snapshot while synchronized
		synchronized (this) {
			snapArray = this.toArray(new JsonElement[size()]);
		}		
		
		// and now transfer the snapshot to a JsonArray, but do NOT keep the lock
		// while doing so as this may be relatively lengthly.
		for (JsonElement elt : snapArray) {
			list.add(elt);
		}
		
		return list;
	}
	
	
	public long getMaxAgeMs() {
		return maxAgeMs;
	}

	public void setMaxAgeMs(long maxAgeMs) {
		// Values of 14400000 ms (4 hours) or less are silently ignored and the previous limit
		// stays.
		if( maxAgeMs > 14400000) { // must be > 4hrs
			this.maxAgeMs = maxAgeMs;
		}
	}

	@Override
	public void persistTo(String argFilePath) {
		synchronized (this) {
			
			JsonArray list = snapshot();
			
			FileOutputStream out = null;
			JsonWriter writer = null; 
			try {
				// Without append the file is truncated, so each call replaces the whole saved
				// queue.
				out = new FileOutputStream(argFilePath);  // append=false
				writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
				out.write(list.toString().getBytes());
				
				out.flush();
				if (EulaManager.enabled) Log.d(TAG, ".persist - (" + describe() + ") size=(" + size() + ") to file:" + argFilePath + " file:" + argFilePath + list.toString());
			} catch (IOException e) {
				// Write failures are only logged; the caller is not told.
				Log.e(TAG, ".persist IOE - " + e.getLocalizedMessage() + describe() + " size=(" + size() + ") file:" + argFilePath);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// swallow the exception -- nothing to do really.
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// swallow the exception -- nothing to do really.
					}
				}
			}
			dirty = false;
		} // end synch
	}

	public void markDeleted(JsonObject jsonObj) {
    	if(jsonObj != null) {
	    	jsonObj.addProperty("deleted", true);
	    	setDirty(true);
    	}
	}

	/** Removes deleted and expired entries; returns how many were removed. */
	public int cleanUp() {
		int count = removeDeletedElements();
		if (DEBUG) Log.d(TAG, ".cleanUpQueue - after calling removeDeletedElements:" + describe() + " delete count:" + count );
		return count;
	}

	/**
	 * @param entry of the item to check against now()
	 * @return true if the entry is older than the maximum age
	 */
	private boolean isExpired(JsonObject entry) {
		// A missing stamp reads as Long.MAX_VALUE, making the difference negative, so unstamped
		// entries never expire. Example: maxAgeMs = 18000000 (5 h), stamped 18000001 ms ago, gives
		// 18000001 > 18000000, which is expired.
		long agingDateTime = JsonValues.getLongOr(entry.get("agingDateTimeMs"), Long.MAX_VALUE);
		boolean expired = System.currentTimeMillis() - agingDateTime > getMaxAgeMs();
		if (EulaManager.enabled && expired) Log.d(TAG, ".expired " + expired + " current time ms:" + System.currentTimeMillis() + " agingDateTime=" + agingDateTime + " maxAge:" + getMaxAgeMs() + describe());
		return expired;
	}

	/** Iterates over the list and removes each element that is either deleted or 
	 * aged out.
	 * @post e.g., entries with deleted="true" are removed.
	 * @post calling method should call persistTo() following this call.
	 */
	public int removeDeletedElements() {
		int count = 0;
		synchronized (this) {
			if (DEBUG) Log.d(TAG, "enter removeDeletedElements: size=" + size() + " Thr:" + describe());
			// Elements that are not JsonObjects are skipped and kept. Removal goes through
			// the iterator so the loop is not broken by changing the list under it.
			Iterator<JsonElement> eachInList = this.iterator();
			while( eachInList.hasNext() ) {
				JsonElement nextElt = eachInList.next();
				if (!(nextElt instanceof JsonObject)) continue;
				JsonObject entry = (JsonObject) nextElt;
				if (DEBUG) Log.d(TAG, ".removeDeletedElements - considering:" + describe() + entry);
				boolean worthRemoving = false;
				
				// 1. check if user-deleted.... 
				boolean userDeleted = JsonValues.getBooleanOr(entry.get("deleted"), false);
				if (userDeleted) {
					markDeleted(entry);
					eachInList.remove();   // <<<<< EXPLICITLY REMOVE FROM LIST
					if (DEBUG) Log.d(TAG, ".removeDeletedElements - deleted:" + describe() + entry + " size=" + size());
				}
				worthRemoving = worthRemoving || userDeleted;  
					
				// 2. check if expired......
				if (isExpired(entry) && !worthRemoving) {
					markDeleted(entry);
					eachInList.remove();  // <<<<< EXPLICITLY REMOVE FROM LIST
					if (DEBUG) Log.d(TAG, ".removeDeletedElements" + describe() + " - expired:" + entry + " size=" + size());
					worthRemoving = true;
				}

				// 3. count the removal and mark the queue dirty
				if (worthRemoving) {
					// The count covers both deleted and expired entries; each one is counted once.
					count++;
					markDirty();
				}
			}
		} // end of the Synchronized block
		return count;
	}
	
	
	public String dump() {
		StringBuilder sb = new StringBuilder();

		// Holding the lock keeps the numbering consistent with a single state of the queue. Output
		// is like "[0] {...}" with CRLF after each entry.
		synchronized (this) {
			int numList = 0;
			for (JsonElement sqe : this) {
				sb.append("[" + (numList++) + "] " + sqe.toString());
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}
	
}
