/*
 * Collects typed fuzzy-match values keyed by name, each with an int of flag bits: integers, plain
 * strings and speakable strings. All value kinds share one map, so adding under an existing key
 * replaces the earlier entry whatever its type.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.HashMap;

public class FuzzyMatchData {
    /**
     * Key to Entry; insertion order is not kept.
     */
    final HashMap entries = new HashMap();

    enum ValueType {
        INTEGER,
        STRING,
        SPEAKABLE
    }

    /**
     * One value with its type, the data it belongs to, and the flag bits, which are stored in
     * weight.
     */
    static final class Entry {
        final FuzzyMatchData owner;
        final ValueType type;
        final Object value;
        final int weight;

        Entry(FuzzyMatchData owner, ValueType type, Object value, int weight) {
            this.owner = owner;
            this.type = type;
            this.value = value;
            this.weight = weight;
        }
    }

    /**
     * Bit values meant to be combined with OR for the flags arguments.
     */
    public static class Flags {
        public static final int ACTIVATABLE = 2;
        public static final int ARRAY = 8;
        public static final int INTEGER = 4;
        public static final int RESULTACCUMULATE = 16;
        public static final int SPEAKABLE = 1;
        final FuzzyMatchData owner;

        public Flags(FuzzyMatchData owner) {
            this.owner = owner;
        }
    }

    /**
     * Default flags 6 are ACTIVATABLE (2) plus INTEGER (4).
     */
    public void addInteger(String key, int value) {
        Preconditions.checkString("key", key);
        this.entries.put(key, new Entry(this, ValueType.INTEGER, Integer.valueOf(value), 6));
    }

    /**
     * The flags are stored as given, with no check against the Flags bits.
     */
    public void addInteger(String key, int value, int flags) {
        Preconditions.checkString("key", key);
        this.entries.put(key, new Entry(this, ValueType.INTEGER, Integer.valueOf(value), flags));
    }

    /**
     * Default flags 10 are ACTIVATABLE (2) plus ARRAY (8); unlike integers, the value must pass
     * the string check too.
     */
    public void addString(String key, String value) {
        Preconditions.checkString("key", key);
        Preconditions.checkString("value", value);
        this.entries.put(key, new Entry(this, ValueType.STRING, value, 10));
    }

    public void addString(String key, String value, int flags) {
        Preconditions.checkString("key", key);
        Preconditions.checkString("value", value);
        this.entries.put(key, new Entry(this, ValueType.STRING, value, flags));
    }

    /**
     * Default flags 11 are SPEAKABLE (1), ACTIVATABLE (2) and ARRAY (8).
     */
    public void addSpeakableString(String key, String value) {
        Preconditions.checkString("key", key);
        Preconditions.checkString("value", value);
        this.entries.put(key, new Entry(this, ValueType.SPEAKABLE, value, 11));
    }

    public void addSpeakableString(String key, String value, int flags) {
        Preconditions.checkString("key", key);
        Preconditions.checkString("value", value);
        this.entries.put(key, new Entry(this, ValueType.SPEAKABLE, value, flags));
    }
}
