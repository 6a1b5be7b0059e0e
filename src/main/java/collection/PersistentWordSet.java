package collection;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * An unchangeable set of words (word actions), kept in the order they were added. {@link #plus}
 * and {@link #minus} give a new set and leave this one as it is, so a set handed out stays valid
 * while edits go on.
 */
public final class PersistentWordSet extends AbstractList {

    private static final PersistentWordSet EMPTY = new PersistentWordSet(new Object[0]);

    private final Object[] items;

    private PersistentWordSet(Object[] items) {
        this.items = items;
    }

    public static PersistentWordSet empty() {
        return EMPTY;
    }

    /** This set with the item added; this set itself when it holds the item already. */
    public PersistentWordSet plus(Object item) {
        if (contains(item)) {
            return this;
        }
        Object[] more = Arrays.copyOf(items, items.length + 1);
        more[items.length] = item;
        return new PersistentWordSet(more);
    }

    /** The same as {@link #plus}. */
    public PersistentWordSet add(com.ixnotec.dragon.toolkit.grammar.WordAction item) {
        return plus(item);
    }

    /** This set without the item; this set itself when it doesn't hold it. */
    public PersistentWordSet minus(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return this;
        }
        Object[] fewer = new Object[items.length - 1];
        System.arraycopy(items, 0, fewer, 0, index);
        System.arraycopy(items, index + 1, fewer, index, fewer.length - index);
        return new PersistentWordSet(fewer);
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
