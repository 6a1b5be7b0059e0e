package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.WordList2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for containing an nBest list.
 * <p>
 * Simply a list of entries (hypotheses).
 * <p>
 *
 */

public class ElvisNbestList extends WordList2 implements JSONCompliant {

    /**
     * Package-private, so lists are built inside this package or restored from JSON.
     */
    ElvisNbestList(List entries) {
        super(entries);
    }

    ElvisNbestList(ElvisNbestList$Entry... entries) {
        super(entries);
    }

    private ElvisNbestList(int size) {
        super(size);
    }

    /**
     * Converts this to a JSON-serialized object.
     * 
     * @return JSON-serialized object
     */
    @Override
    public JSONObject toJSON() {
        // Entries are written in list order, so rank order survives a round trip.
        JsonObjectBuilder json = new JsonObjectBuilder();
        JSONArray jsonArr = new JSONArray();
        for (Iterator iter = iterator(); iter.hasNext();) {
            ElvisNbestList$Entry entry = (ElvisNbestList$Entry) iter.next();
            jsonArr.put(entry.toJSON());
        }
        json.putValue("entries", jsonArr);
        return json;
    }

    /**
     * Creates a new object instance from the given JSON data.
     * 
     * @param json JSON-serialized object
     * @throws JSONException
     */
    public static ElvisNbestList createFromJSON(JSONObject json) throws JSONException {
        JSONArray jsonArr = json.getJSONArray("entries");
        // Sized to the entry count up front; entries are added in array order.
        ElvisNbestList instance = new ElvisNbestList(jsonArr.length());
        for (int i = 0; i < jsonArr.length(); i++) {
            ElvisNbestList$Entry currentEntry = ElvisNbestList$Entry.createFromJSON(jsonArr.getJSONObject(i));
            instance.addInternal(currentEntry);
        }
        return instance;
    }
}
