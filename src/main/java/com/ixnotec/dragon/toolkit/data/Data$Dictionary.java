package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String-keyed map of Data. Iteration, toString and JSON output follow insertion order.
 */
public final class Data$Dictionary extends Data
{
    private final Map entries;
    
    public Data$Dictionary() {
        this(null);
    }
    
    /**
     * Entries are copied into a new LinkedHashMap, but the values are shared, not cloned. A null
     * map gives an empty dictionary.
     */
    public Data$Dictionary(final Map map) {
        super((short)224);
        this.entries = new LinkedHashMap();
        if (map != null) {
            this.entries.putAll(map);
        }
    }
    
    /**
     * The key must be non-null. A repeated key replaces the earlier value and keeps that key's
     * original position.
     */
    public final void put(final String s, final Data data) {
        Preconditions.checkNotNull("key", (Object) s);
        this.entries.put(s, data);
    }
    
    public final void put(final String s, final String s2) {
        Preconditions.checkNotNull("key", (Object) s);
        this.entries.put(s, new Data$String(s2));
    }
    
    public final void put(final String s, final int n) {
        Preconditions.checkNotNull("key", (Object) s);
        this.entries.put(s, new Data$Integer(n));
    }
    
    public final void put(final String s, final byte[] array) {
        Preconditions.checkNotNull("key", (Object) s);
        this.entries.put(s, new Data$Bytes(array));
    }
    
    /**
     * Entries from the argument overwrite those with the same key here. The argument is left
     * unchanged.
     */
    public final void putAll(final Data$Dictionary dictionary) {
        this.entries.putAll(dictionary.entries);
    }
    
    /**
     * Live view, so removing through it changes this dictionary.
     */
    public final Set getEntries() {
        return this.entries.entrySet();
    }
    
    public final Data get(final String s) {
        return (Data)this.entries.get(s);
    }
    
    /**
     * Null both when the key is absent and when its value has another type.
     */
    public final Data$Bytes getBytes(final String s) {
        final Data value = this.get(s);
        Data data = null;
        if (value != null) {
            data = (Data)(value.type == 4 ? value : null);
        }
        return (Data$Bytes)data;
    }
    
    public final Data$Integer getInt(final String s) {
        final Data value = this.get(s);
        Data$Integer instance;
        if (value != null && value.type == 192) {
            instance = (Data$Integer)value;
        }
        else {
            instance = null;
        }
        return instance;
    }
    
    public final Data$String getString(final String s) {
        final Data value = this.get(s);
        Data$String instance;
        // Tag 193 also matches TYPE_UTF8 values.
        if (value != null && value.type == 193) {
            instance = (Data$String)value;
        }
        else {
            instance = null;
        }
        return instance;
    }
    
    public final Data$Sequence getSequence(final String s) {
        final Data value = this.get(s);
        Data$Sequence instance;
        if (value != null && value.type == 16) {
            instance = (Data$Sequence)value;
        }
        else {
            instance = null;
        }
        return instance;
    }
    
    public final Data$Dictionary getDictionary(final String s) {
        final Data value = this.get(s);
        Data data = null;
        if (value != null) {
            data = (Data)(value.type == 224 ? value : null);
        }
        return (Data$Dictionary)data;
    }
    
    @Override
    protected final String toString(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        final String string = s + "  ";
        // Values are indented two spaces deeper than their key, e.g. top-level keys get "  " and
        // their nested contents "    ".
        for (final Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
            sb.append(string);
            sb.append((String) entry.getKey());
            sb.append(" : ");
            sb.append(((Data)entry.getValue()).toString(string + "  "));
            sb.append(",\n");
        }
        sb.append(s).append("}");
        return sb.toString();
    }
    
    @Override
    public final int hashCode() {
        final int hashCode = super.hashCode();
        return hashCode * 31 + ((this.entries == null) ? 0 : this.entries.hashCode());
    }
    
    @Override
    public final boolean equals(final Object o) {
        final boolean b = false;
        boolean b2;
        if (this == o) {
            b2 = true;
        }
        else if (!super.equals(o)) {
            b2 = b;
        }
        else if (this.getClass() != o.getClass()) {
            b2 = b;
        }
        else {
            final Data$Dictionary dictionary = (Data$Dictionary)o;
            if (this.entries == null) {
                b2 = b;
                if (dictionary.entries != null) {
                    return b2;
                }
            }
            else if (!this.entries.equals(dictionary.entries)) {
                b2 = b;
                return b2;
            }
            b2 = true;
        }
        return b2;
    }
    
    @Override
    protected final void putInJSON(final JSONObject jsonObject) {
        final JSONObject jsonObject2 = new JSONObject();
        try {
            for (final Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                jsonObject2.put((String) entry.getKey(), ((Data)entry.getValue()).toJSON());
            }
            jsonObject.put("value", (Object)jsonObject2);
        }
        catch (JSONException ex) {}
    }
    
    public static Data$Dictionary createFromJSON(final JSONObject jsonObject) throws JSONException {
        Preconditions.checkNotNull("o", jsonObject);
        final JSONObject jsonObject2 = jsonObject.getJSONObject("value");
        final JSONArray names = jsonObject2.names();
        final Data$Dictionary dictionary = new Data$Dictionary();
        // names() is null for an empty object
        if (names != null) {
            for (int i = 0; i < names.length(); ++i) {
                final String string = names.getString(i);
                // Each member must itself be an object with a "type", or getJSONObject throws.
                dictionary.put(string, Data.createFromJSON(jsonObject2.getJSONObject(string)));
            }
        }
        return dictionary;
    }
}
