package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class Data$Bytes extends Data {
    private static final char[] HEX_DIGITS;
    public byte[] value;
    
    /**
     * Stores a copy, so later changes to the caller's array are not seen.
     */
    public Data$Bytes(final byte[] bytes) {
        super((short)4);
        Preconditions.checkNotNull("bytes", bytes);
        System.arraycopy(this.value = new byte[bytes.length], 0, this.value, 0, bytes.length);
    }
    
    /**
     * Two lowercase hex digits per byte after "0x", e.g. {-1, 16} gives "0xff10". The indent is
     * ignored.
     */
    @Override
    public final String toString(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append("0x");
        final byte[] value = this.value;
        for (int length = value.length, i = 0; i < length; ++i) {
            final byte b = value[i];
            sb.append(Data$Bytes.HEX_DIGITS[(byte)(b >> 4 & 0xF)]);
            sb.append(Data$Bytes.HEX_DIGITS[(byte)(b & 0xF)]);
        }
        return sb.toString();
    }
    
    @Override
    public final int hashCode() {
        return super.hashCode() * 31 + Arrays.hashCode(this.value);
    }
    
    @Override
    public final boolean equals(final Object o) {
        return this == o || (super.equals(o) && getClass() == o.getClass() && Arrays.equals(this.value, ((Data$Bytes) o).value));
    }
    
    /**
     * Bytes are written as signed decimals joined by commas, e.g. {-1, 16} gives "-1,16". The flag
     * b keeps the comma off the first byte.
     */
    @Override
    protected final void putInJSON(final JSONObject jsonObject) throws JSONException {
        final StringBuilder sb = new StringBuilder();
        byte b = 1;
        final byte[] value = this.value;
        for (int length = value.length, i = 0; i < length; ++i) {
            final byte b2 = value[i];
            if (b == 0) {
                sb.append(',');
            }
            sb.append((int)b2);
            b = 0;
        }
        jsonObject.put("value", (Object)sb.toString());
    }
    
    public static Data$Bytes createFromJSON(final JSONObject jsonObject) throws JSONException {
        Preconditions.checkNotNull("o", jsonObject);
        final String string = jsonObject.getString("value");
        // An empty byte array is written as an empty string
        final String[] split = string.isEmpty() ? new String[0] : string.split(",");
        final byte[] array = new byte[split.length];
        for (int i = 0; i < array.length; ++i) {
            // Each part must lie in -128..127, or parseByte throws NumberFormatException.
            array[i] = Byte.parseByte(split[i]);
        }
        return new Data$Bytes(array);
    }
    
    static {
        HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    }
}
