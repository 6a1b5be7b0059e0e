/*
 * Builds a Data.Dictionary of strings, integers, bytes and a nested sequence, writes it to JSON
 * text and reads it back with Data.createFromJSON, checking both equality and the typed getters.
 * It also checks that an unknown type code reads back as Data.Null, and how JsonObjectBuilder
 * writes Data values and null entries.
 */
package com.ixnotec.dragon.toolkit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The typed values that grammar words carry survive the JSON the grammar depot is stored in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataTest {

    @Test
    public void dictionaryRoundTripsThroughJsonWithTypedGetters() throws Exception {
        Data.Sequence numbers = new Data.Sequence();
        numbers.add("home");
        numbers.add(5551234);
        Data.Dictionary extra = new Data.Dictionary();
        extra.put("name", "Ann Lee");
        extra.put("id", 42);
        extra.put("raw", new byte[] {-1, 16});
        extra.put("numbers", numbers);

        // Converting to a string and parsing again means only what survives textual JSON is
        // tested, not shared objects.
        Data back = Data.createFromJSON(new JSONObject(extra.toJSON().toString()));

        assertEquals(extra, back);
        Data.Dictionary dict = (Data.Dictionary) back;
        assertEquals("Ann Lee", dict.getString("name").value);
        assertEquals(42, dict.getInt("id").value);
        // A typed getter returns null on a type mismatch: the string entry "name" does not read
        // back as an integer.
        assertNull(dict.getInt("name"));
        // The bytes -1 and 16 print as the hex string "0xff10".
        assertEquals("0xff10", dict.getBytes("raw").toString());
        assertEquals(5551234, dict.getSequence("numbers").getInt(1).value);
    }

    @Test
    public void unknownTypeReadsAsNull() throws Exception {
        // Type code 99 is not a known type, so the result is a Data.Null instead of an error.
        Data data = Data.createFromJSON(new JSONObject("{\"type\":99,\"value\":1}"));
        assertTrue(data instanceof Data.Null);
    }

    @Test
    public void builderWritesValuesAsJsonAndLeavesOutNulls() throws Exception {
        JsonObjectBuilder json = new JsonObjectBuilder();
        // A Data.Integer is written as an object with a "value" field, while a plain string stays
        // a string.
        json.put("list", Arrays.asList(new Data.Integer(7), "x"));
        // A null value leaves the key out entirely rather than storing a JSON null.
        json.putValue("missing", null);
        json.put("count", 3);

        assertFalse(json.has("missing"));
        assertEquals(3, json.getInt("count"));
        assertEquals(7, json.getJSONArray("list").getJSONObject(0).getInt("value"));
        assertEquals("x", json.getJSONArray("list").getString(1));
    }
}
