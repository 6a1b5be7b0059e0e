package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordered list of Data. Item positions are kept through JSON round trips.
 */
public final class Data$Sequence extends Data {
    private final List items;
    
    public Data$Sequence() {
        this(null);
    }
    
    /**
     * Items are copied into a new list. A null list gives an empty sequence.
     */
    public Data$Sequence(final List list) {
        super((short)16);
        this.items = new ArrayList();
        if (list != null) {
            this.items.addAll(list);
        }
    }
    
    public final void add(final Data data) {
        this.items.add(data);
    }
    
    public final void add(final String s) {
        this.items.add(new Data$String(s));
    }
    
    public final void add(final int n) {
        this.items.add(new Data$Integer(n));
    }
    
    public final void add(final byte[] array) {
        this.items.add(new Data$Bytes(array));
    }
    
    /**
     * Returns the backing list itself, so changes through it change this sequence.
     */
    public final List getValues() {
        return this.items;
    }
    
    public final Data get(final int n) {
        return (Data) this.items.get(n);
    }
    
    /**
     * The index must be in range or the list throws IndexOutOfBoundsException. A value of another
     * type gives null.
     */
    public final Data$Bytes getBytes(final int index) {
        final Data data = (Data) this.items.get(index);
        Data data2 = null;
        if (data.type == 4) {
            data2 = data;
        }
        return (Data$Bytes)data2;
    }
    
    public final Data$Integer getInt(final int index) {
        final Data data = (Data) this.items.get(index);
        Data$Integer instance;
        if (data.type == 192) {
            instance = (Data$Integer)data;
        }
        else {
            instance = null;
        }
        return instance;
    }
    
    public final Data$String getString(final int index) {
        final Data data = (Data) this.items.get(index);
        Data$String instance;
        // Tag 193 also covers TYPE_UTF8 values.
        if (data.type == 193) {
            instance = (Data$String)data;
        }
        else {
            instance = null;
        }
        return instance;
    }
    
    public final Data$Sequence getSequence(final int index) {
        final Data data = (Data) this.items.get(index);
        Data$Sequence instance;
        if (data.type == 16) {
            instance = (Data$Sequence)data;
        }
        else {
            instance = null;
        }
        return instance;
    }
    
    public final Data$Dictionary getDictionary(final int index) {
        final Data data = (Data) this.items.get(index);
        Data data2 = null;
        if (data.type == 224) {
            data2 = data;
        }
        return (Data$Dictionary)data2;
    }
    
    public final int size() {
        return this.items.size();
    }
    
    @Override
    public final String toString(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append("[\n");
        final String string = s + "  ";
        // Items are indented one level deeper than the enclosing brackets.
        for (final Data data : (List<Data>) this.items) {
            sb.append(string);
            sb.append(data.toString(string));
            sb.append(",\n");
        }
        sb.append(s).append("]");
        return sb.toString();
    }
    
    @Override
    public final int hashCode() {
        return super.hashCode() * 31 + ((this.items == null) ? 0 : this.items.hashCode());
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
            final Data$Sequence sequence = (Data$Sequence)o;
            if (this.items == null) {
                b2 = b;
                if (sequence.items != null) {
                    return b2;
                }
            }
            else if (!this.items.equals(sequence.items)) {
                b2 = b;
                return b2;
            }
            b2 = true;
        }
        return b2;
    }
    
    @Override
    protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        // Each item becomes a nested {"type", "value"} object in a JSON array, in list order.
        for (final Data data : (List<Data>) this.items) {
            jsonArray.put((Object)data.toJSON());
        }
        jsonObject.put("value", (Object)jsonArray);
    }
    
    public static Data$Sequence createFromJSON(final JSONObject jsonObject) throws JSONException {
        Preconditions.checkNotNull("o", jsonObject);
        final JSONArray jsonArray = jsonObject.getJSONArray("value");
        final ArrayList list = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            // Every array element must be an object. A bare number or string throws JSONException.
            list.add(Data.createFromJSON(jsonArray.getJSONObject(i)));
        }
        return new Data$Sequence(list);
    }
}
