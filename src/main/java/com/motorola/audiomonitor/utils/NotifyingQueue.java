/*
 * Linked list whose mutating overrides mark it dirty and notify an optional listener; it is the
 * base of the file-backed queue chain. Each override makes the list change and calls markDirty
 * together inside the queue's own monitor, then logs outside it when DEBUG is set. markDirty goes
 * through setDirty, so a subclass overriding setDirty, as PersistentQueue does to schedule a save,
 * sees each change made through these overrides.
 */
package com.motorola.audiomonitor.utils;

import android.util.Log;

import java.util.Collection;
import java.util.LinkedList;

abstract class NotifyingQueue<E> extends LinkedList<E> {
    private static final String TAG = ("AMonitor.Q." + NotifyingQueue.class.getSimpleName());
    /**
     * Constant false, so the DEBUG logging blocks never run.
     */
    protected static final boolean DEBUG = false;
    private String queueName = "";
    /**
     * Optional observer told of each dirty-state change; null means no notification.
     */
    private QueueListener listener = null;
    /**
     * Set by each mutating override; PersistentQueue reads it to decide whether a save is needed.
     */
    protected boolean dirty = false;

    public NotifyingQueue() {
    }

    public String getQueueName() {
        return this.queueName;
    }

    public void setQueueName(String name) {
        this.queueName = name;
    }

    /**
     * Marks dirty even when the list was already empty.
     */
    public void clear() {
        if (DEBUG) {
            Log.d(TAG, "Warning - clearing upload list!, before size=" + size() + describe());
        }
        synchronized (this) {
            super.clear();
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Warning - clearing upload list!, size=" + size() + describe());
        }
    }

    /**
     * Marks dirty even when the collection was empty and nothing was added.
     */
    public boolean addAll(Collection<? extends E> objects) {
        boolean result;
        synchronized (this) {
            result = super.addAll(objects);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "addAll1 entry to queue:" + describe() + objects + " size=" + size());
        }
        return result;
    }

    public boolean addAll(int location, Collection<? extends E> objects) {
        boolean result;
        synchronized (this) {
            result = super.addAll(location, objects);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "addAll entry to queue:" + describe() + objects + " at loc:" + location + " size=" + size());
        }
        return result;
    }

    /**
     * addFirst and addLast mark dirty under the same monitor as the list change, so no other
     * synchronized caller sees the change without the flag.
     */
    public void addFirst(E object) {
        synchronized (this) {
            super.addFirst(object);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "addFirst entry to queue:" + describe() + object + " size=" + size());
        }
    }

    public void addLast(E object) {
        synchronized (this) {
            super.addLast(object);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "addLast entry to queue:" + describe() + object + " size=" + size());
        }
    }

    public boolean add(E object) {
        boolean result;
        synchronized (this) {
            result = super.add(object);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Adding object to queue:" + describe() + object + " size=" + size());
        }
        return result;
    }

    public void add(int location, E object) {
        synchronized (this) {
            super.add(location, object);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Adding object to queue at loc:" + describe() + object + " loc:" + location + " size=" + size());
        }
    }

    /**
     * On an empty list super.remove throws NoSuchElementException before markDirty runs, so the
     * dirty flag keeps its previous value.
     */
    public E remove() {
        E result;
        synchronized (this) {
            result = super.remove();
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Removing (0) entry from queue:" + describe() + get(0) + " size=" + size());
        }
        return result;
    }

    public E remove(int location) {
        E result;
        synchronized (this) {
            result = super.remove(location);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Removing entry from queue:" + get(location) + " size=" + size() + describe());
        }
        return result;
    }

    /**
     * Marks dirty whether or not the object was found.
     */
    public boolean remove(Object object) {
        boolean result;
        synchronized (this) {
            result = super.remove(object);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Removing object from queue:" + describe() + object + " size=" + size());
        }
        return result;
    }

    public E removeFirst() {
        E result;
        synchronized (this) {
            result = super.removeFirst();
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Removing first entry from queue:" + describe() + get(0) + " size=" + size());
        }
        return result;
    }

    /**
     * Like remove(Object), marks dirty even when no matching element existed.
     */
    public boolean removeFirstOccurrence(Object object) {
        boolean result;
        synchronized (this) {
            result = super.removeFirstOccurrence(object);
            markDirty();
        }
        if (DEBUG) {
            Log.d(TAG, "Removing first obj entry from queue:" + describe() + object + " size=" + size());
        }
        return result;
    }

    /**
     * An empty list throws before anything is marked; otherwise the change is marked after
     * removal.
     */
    public E removeLast() {
        E result;
        synchronized (this) {
            result = super.removeLast();
            if (DEBUG) {
                Log.d(TAG, "Removing entry from queue:" + describe() + getLast() + " size=" + size());
            }
            markDirty();
        }
        return result;
    }

    public void markDirty() {
        setDirty(true);
    }

    /**
     * The mutators call this while holding the queue's monitor, so a listener or an overriding
     * subclass runs with that lock held.
     */
    public void setDirty(boolean state) {
        synchronized (this) {
            this.dirty = state;
        }
        if (this.listener != null) {
            this.listener.onQueueChanged(state);
        }
    }

    /**
     * Builds a log label from the queue name, the concrete class and the current thread.
     */
    protected String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Q:" + getQueueName());
        sb.append(" C:[" + getClass().getSimpleName() + "],");
        sb.append(" Th:(").append(Thread.currentThread().getName()).append(')');
        return sb.toString();
    }
}
