package com.ixnotec.dragon.toolkit.util.json;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object whose puts never throw. Values are written as JSON: a JSONCompliant value as its
 * toJSON(), a collection as an array of its converted items, anything else as JSONObject takes it.
 * A null value leaves the name out. A value JSON can't hold is logged and left out.
 */
public class JsonObjectBuilder extends JSONObject {

    public JsonObjectBuilder() {
    }

    static Object toJSONValue(Object value) {
        if (value instanceof JSONCompliant) {
            return ((JSONCompliant) value).toJSON();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                array.put(toJSONValue(it.next()));
            }
            return array;
        }
        return value;
    }

    public JsonObjectBuilder putValue(String name, Object value) {
        try {
            super.put(name, toJSONValue(value));
        } catch (JSONException e) {
            Logger.error(this, "Unable to put " + name + " in JSON", e);
        }
        return this;
    }

    @Override
    public JsonObjectBuilder put(String name, Object value) {
        return putValue(name, value);
    }

    @Override
    public JsonObjectBuilder put(String name, boolean value) {
        return putValue(name, Boolean.valueOf(value));
    }

    @Override
    public JsonObjectBuilder put(String name, int value) {
        return putValue(name, Integer.valueOf(value));
    }

    @Override
    public JsonObjectBuilder put(String name, long value) {
        return putValue(name, Long.valueOf(value));
    }

    @Override
    public JsonObjectBuilder put(String name, double value) {
        return putValue(name, Double.valueOf(value));
    }

    public JsonObjectBuilder add(String name, Object value) {
        return putValue(name, value);
    }

    public JsonObjectBuilder safePut(String name, Object value) {
        return putValue(name, value);
    }

    public JsonObjectBuilder putSafely(String name, Object value) {
        return putValue(name, value);
    }

    public JsonObjectBuilder tryPut(String name, Object value) {
        return putValue(name, value);
    }

    public JsonObjectBuilder putList(String name, Collection values) {
        return putValue(name, values);
    }

    public JsonObjectBuilder addStringList(String name, Collection values) {
        return putValue(name, values);
    }
}
