package com.ixnotec.dragon.toolkit.cloudservices.recognizer;

import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud recognizer client's grammar spec of a scenario, read from JSON:
 * {"command": ..., "contacts": list id, "wordlists": [{"id", "type", "category"}], "structured":
 * [ids], "settings": {...}}. It names the word lists the servers need and builds the request.
 */
public class NvcAsrSpec implements JSONCompliant {
    private final JSONObject json;
    private final Map<String, WordList> attached = new HashMap<String, WordList>();
    private final Data.Dictionary settings = new Data.Dictionary();

    private NvcAsrSpec(JSONObject json) {
        this.json = json;
    }

    public static NvcAsrSpec createFromJSON(JSONObject json) throws JSONException {
        json.getString("command");
        NvcAsrSpec spec = new NvcAsrSpec(json);
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            spec.settings.putAll(Data.Dictionary.createFromJSON(settings));
        }
        return spec;
    }

    public RecogSpec createRecogSpec() {
        return new RecogSpec(json.optString("command"), settings, "AUDIO_INFO");
    }

    public boolean attachWordList(WordList wordList, String id) {
        if (!id.equals(getContactListId()) && !getRequiredCustomWordListIds().contains(id)
                && !getStructuredContentIds().contains(id)) {
            return false;
        }
        attached.put(id, wordList);
        return true;
    }

    public String getContactListId() {
        return json.optString("contacts", null);
    }

    public Set getRequiredCustomWordListIds() {
        Set ids = new HashSet();
        JSONArray lists = json.optJSONArray("wordlists");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            ids.add(lists.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    public Set getStructuredContentIds() {
        Set ids = new HashSet();
        JSONArray structured = json.optJSONArray("structured");
        for (int i = 0; structured != null && i < structured.length(); i++) {
            ids.add(structured.optString(i));
        }
        return ids;
    }

    public String getGrammarType(String id) {
        return listField(id, "type");
    }

    public String getGrammarCategory(String id) {
        return listField(id, "category");
    }

    private String listField(String id, String field) {
        JSONArray lists = json.optJSONArray("wordlists");
        for (int i = 0; lists != null && i < lists.length(); i++) {
            JSONObject list = lists.optJSONObject(i);
            if (id.equals(list.optString("id"))) {
                return list.optString(field, null);
            }
        }
        return null;
    }

    public void attachSettings(Data.Dictionary dictionary) {
        settings.putAll(dictionary);
    }

    @Override
    public JSONObject toJSON() {
        return json;
    }

    @Override
    public int hashCode() {
        return json.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NvcAsrSpec && json.toString().equals(((NvcAsrSpec) obj).json.toString());
    }
}
