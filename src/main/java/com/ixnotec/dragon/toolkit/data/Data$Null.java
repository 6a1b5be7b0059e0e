package com.ixnotec.dragon.toolkit.data;

import org.json.JSONObject;

/**
 * Carries no value and writes only its type tag. It is also what any unknown tag reads back as.
 */
public final class Data$Null extends Data
{
    public Data$Null() {
        super((short)5);
    }
    
    @Override
    public final String toString(final String s) {
        return "[null]";
    }
    
    @Override
    protected final void putInJSON(final JSONObject jsonObject) {
    }
}
