package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a 32-bit int under tag 192.
 */
public final class Data$Integer extends Data
{
    public final int value;
    
    public Data$Integer(final int value) {
        super((short)192);
        this.value = value;
    }
    
    @Override
    public final String toString(final String s) {
        return String.valueOf(this.value);
    }
    
    @Override
    public final int hashCode() {
        // The value adds directly into the hash, e.g. 7 gives (192 + 31) * 31 + 7 = 6920.
        return super.hashCode() * 31 + this.value;
    }
    
    @Override
    public final boolean equals(final Object o) {
        return this == o || (super.equals(o) && this.getClass() == o.getClass() && this.value == ((Data$Integer)o).value);
    }
    
    @Override
    protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("value", this.value);
    }
    
    public static Data$Integer createFromJSON(final JSONObject jsonObject) throws JSONException {
        Preconditions.checkNotNull("o", jsonObject);
        // Throws JSONException when "value" is missing or cannot be read as an int.
        return new Data$Integer(jsonObject.getInt("value"));
    }
}
