package com.ixnotec.dragon.toolkit.util.json;

import org.json.JSONArray;

/**
 * A JSON array that converts what is added as {@link JsonObjectBuilder} does.
 */
public class JsonArrayBuilder extends JSONArray {

    public JsonArrayBuilder() {
    }

    public JsonArrayBuilder add(Object value) {
        put(JsonObjectBuilder.toJSONValue(value));
        return this;
    }
}
