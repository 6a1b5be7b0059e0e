package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text value under tag 193. The constructor refuses null.
 */
public final class Data$String extends Data
{
    /**
     * Public and mutable, and hashCode and equals both allow a null assigned here.
     */
    public String value;
    
    public Data$String(final String value) {
        super((short)193);
        Preconditions.checkNotNull("value", (Object) value);
        this.value = value;
    }
    
    @Override
    public final String toString(final String s) {
        // Returns the raw text without quotes, so "5" prints the same as Integer 5.
        return this.value;
    }
    
    @Override
    public final int hashCode() {
        return super.hashCode() * 31 + ((this.value == null) ? 0 : this.value.hashCode());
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
            final Data$String s = (Data$String)o;
            if (this.value == null) {
                b2 = b;
                if (s.value != null) {
                    return b2;
                }
            }
            else if (!this.value.equals(s.value)) {
                b2 = b;
                return b2;
            }
            b2 = true;
        }
        return b2;
    }
    
    @Override
    protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("value", (Object)this.value);
    }
    
    public static Data$String createFromJSON(final JSONObject jsonObject) throws JSONException {
        Preconditions.checkNotNull("o", jsonObject);
        return new Data$String(jsonObject.getString("value"));
    }
}
