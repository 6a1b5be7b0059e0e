package com.ixnotec.dragon.toolkit.util.internal;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list that callers can read but not change. Its items are copied in when it is made; a
 * subclass may add more with {@link #addInternal(Object)}.
 */
public class ItemList extends AbstractList {

    private final ArrayList items;

    public ItemList() {
        items = new ArrayList();
    }

    public ItemList(int capacity) {
        items = new ArrayList(capacity);
    }

    public ItemList(List items) {
        this.items = new ArrayList(items);
    }

    public ItemList(Object... items) {
        this.items = new ArrayList(Arrays.asList(items));
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    protected void addInternal(Object item) {
        items.add(item);
    }
}
