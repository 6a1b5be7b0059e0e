/*
 * Models a small tree of typed values (byte arrays, integers, strings, ordered dictionaries,
 * sequences and an empty value), each carrying a short type tag, and converts them to and from
 * org.json objects. Every value serializes as a JSON object with its payload under "value" and its
 * tag under "type". The static Data.createFromJSON dispatches on that tag to the matching nested
 * class's createFromJSON, which recurses for dictionaries and sequences. Equality and hash codes
 * start from the tag check in the base class and then compare the payload. toString(indent) lets
 * containers pass a growing indent down to nested values for a readable dump.
 */
package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Data implements JSONCompliant, Serializable {
    /**
     * Tags are stored in type and written as "type" in JSON. TYPE_UTF8 and TYPE_STRING share 193,
     * so both stand for Data.String. No nested class constructs with TYPE_ASCII; it is only
     * accepted when reading JSON.
     */
    public static final short TYPE_UTF8 = 193;
    public static final short TYPE_DICT = 224;
    public static final short TYPE_INT = 192;
    public static final short TYPE_ASCII = 22;
    public static final short TYPE_NULL = 5;
    public static final short TYPE_STRING = 193;
    public static final short TYPE_SEQ = 16;
    public static final short TYPE_BYTES = 4;
    /**
     * Set once by each nested class's constructor; the typed getters in Dictionary and Sequence
     * rely on it matching the runtime class before they cast.
     */
    short type;

    /**
     * Package-private, so only classes in this package can add new kinds of value.
     */
    Data(short type) {
        this.type = type;
    }

    public final short getType() {
        return this.type;
    }

    /**
     * Final, so every value prints through its own toString(indent), starting with no indent.
     */
    public final java.lang.String toString() {
        return this.toString("");
    }

    /**
     * Containers pass their own indent plus two spaces to their children; leaf types ignore the
     * argument.
     */
    protected abstract java.lang.String toString(java.lang.String indent);

    /**
     * Depends only on the tag, e.g. 192 + 31 = 223 for any Integer; subclasses multiply this by 31
     * and add a payload hash.
     */
    public int hashCode() {
        return this.type + 31;
    }

    /**
     * Equal when both are the same class with the same tag. Null relies on this alone, so any two
     * Null values are equal, while the other subclasses call it first and then compare their
     * payload.
     */
    public boolean equals(Object o) {
        boolean equal = true;
        if (this != o) {
            if (o == null) {
                equal = false;
            } else if (this.getClass() != o.getClass()) {
                equal = false;
            } else {
                Data data = (Data) o;
                if (this.type != data.type) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    /**
     * putInJSON runs first and the tag is added afterwards, giving the shape {"value": ...,
     * "type": n}; Null adds no "value", so it gives just {"type": 5}. A failure is logged and the
     * partly filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            this.putInJSON(object);
            object.put("type", this.type);
        } catch (JSONException e) {
            Logger.error(this, "Error adding to JSON", e);
        }

        return object;
    }

    /**
     * Reverse of toJSON: reads the tag and hands the whole object to the matching class, which
     * reads "value". A missing or non-integer "type" throws JSONException.
     */
    public static Data createFromJSON(JSONObject object) throws JSONException {
        Preconditions.checkNotNull("json", object);
        Object data;
        switch (object.getInt("type")) {
            // An unknown tag yields an empty Data.Null rather than an error.
            default:
                data = new Data.Null();
                break;
            case TYPE_BYTES:
                data = Data.Bytes.createFromJSON(object);
                break;
            case TYPE_SEQ:
                data = Data.Sequence.createFromJSON(object);
                break;
            // ASCII is read back as a Data.String, whose tag is 193, so a type 22 value comes back
            // as type 193.
            case TYPE_ASCII:
            case TYPE_STRING:
                data = Data.String.createFromJSON(object);
                break;
            case TYPE_INT:
                data = Data.Integer.createFromJSON(object);
                break;
            case TYPE_DICT:
                data = Data.Dictionary.createFromJSON(object);
        }

        return (Data) data;
    }

    /**
     * Each subclass writes only its payload under "value"; toJSON adds the tag.
     */
    protected abstract void putInJSON(JSONObject object) throws JSONException;

    /**
     * Holds a byte array, printed as hex but stored in JSON as a comma-separated decimal string.
     */
    public static final class Bytes extends Data {
        private static final char[] HEX_DIGITS;
        /**
         * Public and mutable; the constructor fills it with a copy, so later changes to the
         * caller's array don't reach it.
         */
        public byte[] value;

        public Bytes(final byte[] bytes) {
            super(TYPE_BYTES);
            Preconditions.checkNotNull("bytes", bytes);
            System.arraycopy(bytes, 0, this.value = new byte[bytes.length], 0, bytes.length);
        }

        @Override
        public final java.lang.String toString(final java.lang.String indent) {
            final StringBuilder sb = new StringBuilder();
            sb.append("0x");
            final byte[] value = this.value;
            for (int length = value.length, i = 0; i < length; ++i) {
                final byte b = value[i];
                // Shifting a negative byte keeps the sign bits, so the high nibble is masked to
                // 0..15 before indexing; e.g. {-1, 16} prints as "0xff10".
                sb.append(Data.Bytes.HEX_DIGITS[(byte)(b >> 4 & 0xF)]);
                sb.append(Data.Bytes.HEX_DIGITS[(byte)(b & 0xF)]);
            }
            return sb.toString();
        }

        @Override
        public final int hashCode() {
            // Arrays.hashCode follows the content, in line with the content comparison in equals.
            return super.hashCode() * 31 + Arrays.hashCode(this.value);
        }

        @Override
        public final boolean equals(final Object o) {
            // Compares array contents, not references, so two copies of the same bytes are equal.
            return this == o || (super.equals(o) && getClass() == o.getClass() && Arrays.equals(this.value, ((Data.Bytes) o).value));
        }

        /**
         * Bytes are written as signed decimals joined by commas, e.g. {-1, 16} gives "-1,16". The flag
         * first keeps the comma off the first byte.
         */
        @Override
        protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
            final StringBuilder sb = new StringBuilder();
            byte first = 1;
            final byte[] value = this.value;
            for (int length = value.length, i = 0; i < length; ++i) {
                final byte byteValue = value[i];
                if (first == 0) {
                    sb.append(',');
                }
                sb.append((int)byteValue);
                first = 0;
            }
            jsonObject.put("value", (Object)sb.toString());
        }

        /**
         * Reverse of putInJSON; each piece goes through Byte.parseByte, so a number outside
         * -128..127 or a non-number throws NumberFormatException.
         */
        public static Data.Bytes createFromJSON(final JSONObject jsonObject) throws JSONException {
            Preconditions.checkNotNull("o", jsonObject);
            final java.lang.String string = jsonObject.getString("value");
            // An empty byte array is written as an empty string
            final java.lang.String[] split = string.isEmpty() ? new java.lang.String[0] : string.split(",");
            final byte[] array = new byte[split.length];
            for (int i = 0; i < array.length; ++i) {
                array[i] = Byte.parseByte(split[i]);
            }
            return new Data.Bytes(array);
        }

        static {
            HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        }
    }

    /**
     * String-keyed map of values, kept in insertion order by a LinkedHashMap, so toString and
     * toJSON list entries in the order they were put.
     */
    public static final class Dictionary extends Data
    {
        /**
         * Raw map; every value is cast to Data when printed or serialized, so only Data values
         * belong in it.
         */
        private final Map entries;

        public Dictionary() {
            this(null);
        }

        /**
         * Copies the given map's entries shallowly into a fresh LinkedHashMap; a null map gives an
         * empty dictionary.
         */
        public Dictionary(final Map map) {
            super(TYPE_DICT);
            this.entries = new LinkedHashMap();
            if (map != null) {
                this.entries.putAll(map);
            }
        }

        /**
         * A key already present is replaced. The other put overloads wrap a plain value in the
         * matching Data class first.
         */
        public final void put(final java.lang.String key, final Data data) {
            Preconditions.checkNotNull("key", (Object) key);
            this.entries.put(key, data);
        }

        public final void put(final java.lang.String key, final java.lang.String value) {
            Preconditions.checkNotNull("key", (Object) key);
            this.entries.put(key, new Data.String(value));
        }

        public final void put(final java.lang.String key, final int value) {
            Preconditions.checkNotNull("key", (Object) key);
            this.entries.put(key, new Data.Integer(value));
        }

        public final void put(final java.lang.String key, final byte[] value) {
            Preconditions.checkNotNull("key", (Object) key);
            this.entries.put(key, new Data.Bytes(value));
        }

        /**
         * Copies the other dictionary's entries in, overwriting on equal keys; the value objects
         * themselves are shared, not copied.
         */
        public final void putAll(final Data.Dictionary dictionary) {
            this.entries.putAll(dictionary.entries);
        }

        /**
         * Returns the live entry set of the backing map, so removing through it changes this
         * dictionary.
         */
        public final Set getEntries() {
            return this.entries.entrySet();
        }

        public final Data get(final java.lang.String key) {
            return (Data)this.entries.get(key);
        }

        /**
         * The typed getters return null both when the key is absent and when the stored value has
         * another tag, so callers can't tell these cases apart from the result.
         */
        public final Data.Bytes getBytes(final java.lang.String key) {
            final Data value = this.get(key);
            Data data = null;
            if (value != null) {
                data = value.type == TYPE_BYTES ? value : null;
            }
            return (Data.Bytes)data;
        }

        public final Data.Integer getInt(final java.lang.String key) {
            final Data value = this.get(key);
            Data.Integer instance;
            if (value != null && value.type == TYPE_INT) {
                instance = (Data.Integer)value;
            }
            else {
                instance = null;
            }
            return instance;
        }

        public final Data.String getString(final java.lang.String key) {
            final Data value = this.get(key);
            Data.String instance;
            if (value != null && value.type == TYPE_STRING) {
                instance = (Data.String)value;
            }
            else {
                instance = null;
            }
            return instance;
        }

        public final Data.Sequence getSequence(final java.lang.String key) {
            final Data value = this.get(key);
            Data.Sequence instance;
            if (value != null && value.type == TYPE_SEQ) {
                instance = (Data.Sequence)value;
            }
            else {
                instance = null;
            }
            return instance;
        }

        public final Data.Dictionary getDictionary(final java.lang.String key) {
            final Data value = this.get(key);
            Data data = null;
            if (value != null) {
                data = value.type == TYPE_DICT ? value : null;
            }
            return (Data.Dictionary)data;
        }

        /**
         * Each entry goes on its own line as key : value followed by a comma, with nested values
         * indented two spaces past the key; e.g. {a: 1} gives "{\n  a : 1,\n}".
         */
        @Override
        protected final java.lang.String toString(final java.lang.String indent) {
            final StringBuilder sb = new StringBuilder();
            sb.append("{\n");
            final java.lang.String keyIndent = indent + "  ";
            for (final Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                sb.append(keyIndent);
                sb.append((java.lang.String) entry.getKey());
                sb.append(" : ");
                sb.append(((Data)entry.getValue()).toString(keyIndent + "  "));
                sb.append(",\n");
            }
            sb.append(indent).append("}");
            return sb.toString();
        }

        @Override
        public final int hashCode() {
            final int hashCode = super.hashCode();
            // Map.hashCode sums entry hashes, so it doesn't depend on insertion order, in line
            // with equals below.
            return hashCode * 31 + ((this.entries == null) ? 0 : this.entries.hashCode());
        }

        @Override
        public final boolean equals(final Object o) {
            final boolean b = false;
            boolean equal;
            if (this == o) {
                equal = true;
            }
            else if (!super.equals(o)) {
                equal = b;
            }
            else if (this.getClass() != o.getClass()) {
                equal = b;
            }
            else {
                final Data.Dictionary dictionary = (Data.Dictionary)o;
                if (this.entries == null) {
                    equal = b;
                    if (dictionary.entries != null) {
                        return equal;
                    }
                }
                else if (!this.entries.equals(dictionary.entries)) {
                    equal = b;
                    return equal;
                }
                equal = true;
            }
            return equal;
        }

        /**
         * Each value is written through its own toJSON, giving {"value": {key: {"value": ...,
         * "type": n}, ...}}. A JSONException is dropped silently here, leaving "value" unset.
         */
        @Override
        protected final void putInJSON(final JSONObject jsonObject) {
            final JSONObject members = new JSONObject();
            try {
                for (final Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                    members.put((java.lang.String) entry.getKey(), ((Data)entry.getValue()).toJSON());
                }
                jsonObject.put("value", (Object)members);
            }
            catch (JSONException ex) {}
        }

        /**
         * Rebuilds each member through Data.createFromJSON, so nesting recurses. Entries are added
         * in the order names() returns, which need not be the order they were written.
         */
        public static Data.Dictionary createFromJSON(final JSONObject jsonObject) throws JSONException {
            Preconditions.checkNotNull("o", jsonObject);
            final JSONObject members = jsonObject.getJSONObject("value");
            final JSONArray names = members.names();
            final Data.Dictionary dictionary = new Data.Dictionary();
            // names() is null for an empty object
            if (names != null) {
                for (int i = 0; i < names.length(); ++i) {
                    final java.lang.String string = names.getString(i);
                    dictionary.put(string, Data.createFromJSON(members.getJSONObject(string)));
                }
            }
            return dictionary;
        }
    }

    /**
     * Holds a 32-bit int, stored in JSON as a number under "value".
     */
    public static final class Integer extends Data
    {
        public final int value;

        public Integer(final int value) {
            super(TYPE_INT);
            this.value = value;
        }

        @Override
        public final java.lang.String toString(final java.lang.String indent) {
            return java.lang.String.valueOf(this.value);
        }

        @Override
        public final int hashCode() {
            // E.g. value 5 gives 223 * 31 + 5 = 6918.
            return super.hashCode() * 31 + this.value;
        }

        @Override
        public final boolean equals(final Object o) {
            return this == o || (super.equals(o) && this.getClass() == o.getClass() && this.value == ((Data.Integer)o).value);
        }

        @Override
        protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
            jsonObject.put("value", this.value);
        }

        /**
         * getInt throws JSONException if "value" is missing or not a number.
         */
        public static Data.Integer createFromJSON(final JSONObject jsonObject) throws JSONException {
            Preconditions.checkNotNull("o", jsonObject);
            return new Data.Integer(jsonObject.getInt("value"));
        }
    }

    /**
     * Empty value with tag 5. It has no payload, so it keeps the base equals and hashCode and
     * writes nothing besides the tag; createFromJSON also returns one for unknown tags.
     */
    public static final class Null extends Data
    {
        public Null() {
            super(TYPE_NULL);
        }

        @Override
        public final java.lang.String toString(final java.lang.String indent) {
            return "[null]";
        }

        @Override
        protected final void putInJSON(final JSONObject jsonObject) {
        }
    }

    /**
     * Ordered list of values, stored in JSON as an array of each item's toJSON object.
     */
    public static final class Sequence extends Data {
        private final List items;

        public Sequence() {
            this(null);
        }

        /**
         * Copies the given list's elements into a new ArrayList; a null list gives an empty
         * sequence.
         */
        public Sequence(final List list) {
            super(TYPE_SEQ);
            this.items = new ArrayList();
            if (list != null) {
                this.items.addAll(list);
            }
        }

        public final void add(final Data data) {
            this.items.add(data);
        }

        public final void add(final java.lang.String value) {
            this.items.add(new Data.String(value));
        }

        public final void add(final int value) {
            this.items.add(new Data.Integer(value));
        }

        public final void add(final byte[] value) {
            this.items.add(new Data.Bytes(value));
        }

        /**
         * Returns the backing list itself, so changes made through it change this sequence.
         */
        public final List getValues() {
            return this.items;
        }

        public final Data get(final int index) {
            return (Data) this.items.get(index);
        }

        /**
         * The typed getters index the list directly, so an index out of range throws
         * IndexOutOfBoundsException; an item with another tag gives null.
         */
        public final Data.Bytes getBytes(final int index) {
            final Data data = (Data) this.items.get(index);
            Data match = null;
            if (data.type == TYPE_BYTES) {
                match = data;
            }
            return (Data.Bytes)match;
        }

        public final Data.Integer getInt(final int index) {
            final Data data = (Data) this.items.get(index);
            Data.Integer instance;
            if (data.type == TYPE_INT) {
                instance = (Data.Integer)data;
            }
            else {
                instance = null;
            }
            return instance;
        }

        public final Data.String getString(final int index) {
            final Data data = (Data) this.items.get(index);
            Data.String instance;
            if (data.type == TYPE_STRING) {
                instance = (Data.String)data;
            }
            else {
                instance = null;
            }
            return instance;
        }

        public final Data.Sequence getSequence(final int index) {
            final Data data = (Data) this.items.get(index);
            Data.Sequence instance;
            if (data.type == TYPE_SEQ) {
                instance = (Data.Sequence)data;
            }
            else {
                instance = null;
            }
            return instance;
        }

        public final Data.Dictionary getDictionary(final int index) {
            final Data data = (Data) this.items.get(index);
            Data match = null;
            if (data.type == TYPE_DICT) {
                match = data;
            }
            return (Data.Dictionary)match;
        }

        public final int size() {
            return this.items.size();
        }

        /**
         * Same layout as Dictionary.toString: one item per line, each followed by a comma,
         * indented two spaces past the brackets.
         */
        @Override
        public final java.lang.String toString(final java.lang.String indent) {
            final StringBuilder sb = new StringBuilder();
            sb.append("[\n");
            final java.lang.String itemIndent = indent + "  ";
            for (final Data data : (List<Data>) this.items) {
                sb.append(itemIndent);
                sb.append(data.toString(itemIndent));
                sb.append(",\n");
            }
            sb.append(indent).append("]");
            return sb.toString();
        }

        @Override
        public final int hashCode() {
            return super.hashCode() * 31 + ((this.items == null) ? 0 : this.items.hashCode());
        }

        /**
         * Comes down to List.equals: same size and equal items in the same order.
         */
        @Override
        public final boolean equals(final Object o) {
            final boolean b = false;
            boolean equal;
            if (this == o) {
                equal = true;
            }
            else if (!super.equals(o)) {
                equal = b;
            }
            else if (this.getClass() != o.getClass()) {
                equal = b;
            }
            else {
                final Data.Sequence sequence = (Data.Sequence)o;
                if (this.items == null) {
                    equal = b;
                    if (sequence.items != null) {
                        return equal;
                    }
                }
                else if (!this.items.equals(sequence.items)) {
                    equal = b;
                    return equal;
                }
                equal = true;
            }
            return equal;
        }

        @Override
        protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
            final JSONArray jsonArray = new JSONArray();
            for (final Data data : (List<Data>) this.items) {
                jsonArray.put((Object)data.toJSON());
            }
            jsonObject.put("value", (Object)jsonArray);
        }

        /**
         * Each element must be a JSON object; it is rebuilt through Data.createFromJSON, so nested
         * containers recurse.
         */
        public static Data.Sequence createFromJSON(final JSONObject jsonObject) throws JSONException {
            Preconditions.checkNotNull("o", jsonObject);
            final JSONArray jsonArray = jsonObject.getJSONArray("value");
            final ArrayList list = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                list.add(Data.createFromJSON(jsonArray.getJSONObject(i)));
            }
            return new Data.Sequence(list);
        }
    }

    /**
     * Wraps a text value; its tag is 193, the value that TYPE_UTF8 and TYPE_STRING share.
     */
    public static final class String extends Data
    {
        /**
         * Public and not final, so callers can replace the text after construction.
         */
        public java.lang.String value;

        public String(final java.lang.String value) {
            super(TYPE_STRING);
            Preconditions.checkNotNull("value", (Object) value);
            this.value = value;
        }

        /**
         * Returns the raw text without quotes, so in a dump the string "5" and the integer 5 both
         * print as 5.
         */
        @Override
        public final java.lang.String toString(final java.lang.String indent) {
            return this.value;
        }

        @Override
        public final int hashCode() {
            return super.hashCode() * 31 + ((this.value == null) ? 0 : this.value.hashCode());
        }

        @Override
        public final boolean equals(final Object o) {
            final boolean b = false;
            boolean equal;
            if (this == o) {
                equal = true;
            }
            else if (!super.equals(o)) {
                equal = b;
            }
            else if (this.getClass() != o.getClass()) {
                equal = b;
            }
            else {
                final Data.String s = (Data.String)o;
                if (this.value == null) {
                    equal = b;
                    if (s.value != null) {
                        return equal;
                    }
                }
                else if (!this.value.equals(s.value)) {
                    equal = b;
                    return equal;
                }
                equal = true;
            }
            return equal;
        }

        @Override
        protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
            jsonObject.put("value", (Object)this.value);
        }

        /**
         * getString throws JSONException if "value" is absent.
         */
        public static Data.String createFromJSON(final JSONObject jsonObject) throws JSONException {
            Preconditions.checkNotNull("o", jsonObject);
            return new Data.String(jsonObject.getString("value"));
        }
    }
}
