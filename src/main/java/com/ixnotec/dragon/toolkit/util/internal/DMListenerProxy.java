package com.ixnotec.dragon.toolkit.util.internal;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * A list handed out while it is still being filled. Until its last item is appended it reports
 * at least the expected size, and reading an item not yet appended waits for it.
 */
public final class DMListenerProxy extends AbstractList {

    private final ArrayList items;
    private final int expected;
    private boolean complete;

    public DMListenerProxy(int expected) {
        this.expected = Math.max(expected, 0);
        this.items = new ArrayList(this.expected);
    }

    /** Appends an item; {@code last} marks the final one, after which the size is exact. */
    public synchronized void append(Object item, boolean last) {
        items.add(item);
        if (last) {
            complete = true;
        }
        notifyAll();
    }

    @Override
    public synchronized Object get(int index) {
        while (!complete && index >= items.size()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return items.get(index);
    }

    @Override
    public synchronized int size() {
        return complete ? items.size() : Math.max(items.size(), expected);
    }
}
