package com.ixnotec.dragon.toolkit.data;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tagged value tree. The short type tag drives equality, JSON round trips and the typed getters of
 * the containers.
 */
public abstract class Data implements JSONCompliant, Serializable {
    public static final short TYPE_UTF8 = 193;
    public static final short TYPE_DICT = 224;
    public static final short TYPE_INT = 192;
    public static final short TYPE_ASCII = 22;
    public static final short TYPE_NULL = 5;
    /**
     * Same tag as TYPE_UTF8, so both names denote one type.
     */
    public static final short TYPE_STRING = 193;
    public static final short TYPE_SEQ = 16;
    public static final short TYPE_BYTES = 4;
    short type;

    Data(short type) {
        this.type = type;
    }

    public final short getType() {
        return this.type;
    }

    public final String toString() {
        return this.toString("");
    }

    protected abstract String toString(String indent);

    /**
     * Subclasses fold in their value as super.hashCode() * 31 + value hash.
     */
    public int hashCode() {
        return this.type + 31;
    }

    /**
     * Base equality needs the same runtime class and the same tag. Subclasses add the value check.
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

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            this.putInJSON(object);
            // Written after the subclass fields, so a "type" put by putInJSON is overwritten.
            object.put("type", this.type);
        } catch (JSONException e) {
            Logger.error(this, "Error adding to JSON", e);
        }

        return object;
    }

    public static Data createFromJSON(JSONObject object) throws JSONException {
        Preconditions.checkNotNull("json", object);
        Object data;
        switch (object.getInt("type")) {
            // An unknown tag yields an empty Data$Null rather than an error.
            default:
                data = new Data$Null();
                break;
            case 4:
                data = Data$Bytes.createFromJSON(object);
                break;
            case 16:
                data = Data$Sequence.createFromJSON(object);
                break;
            // ASCII is read back as a Data$String, whose tag is 193, so a type 22 value comes back
            // as type 193.
            case 22:
            case 193:
                data = Data$String.createFromJSON(object);
                break;
            case 192:
                data = Data$Integer.createFromJSON(object);
                break;
            case 224:
                data = Data$Dictionary.createFromJSON(object);
        }

        return (Data) data;
    }

    protected abstract void putInJSON(JSONObject object) throws JSONException;
}
