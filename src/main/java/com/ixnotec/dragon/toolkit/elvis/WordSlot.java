package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.vocon.DynamicSlot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A word slot of an Elvis grammar: a {@link DynamicSlot} with the engine's word class type, and
 * whether it needs a word list attached or stands for free (generic) speech.
 */
public class WordSlot extends DynamicSlot {
    private final int type;
    private final boolean wordListRequired;
    private final boolean generic;

    public WordSlot(String id, int type, int rebuildType, boolean wordListRequired, boolean generic) {
        super(id, DynamicSlot.Domains.DYNAMICSLOT_NORMAL, rebuildType);
        this.type = type;
        this.wordListRequired = wordListRequired;
        this.generic = generic;
    }

    private WordSlot(WordSlot other) {
        super(other);
        this.type = other.type;
        this.wordListRequired = other.wordListRequired;
        this.generic = other.generic;
    }

    public int getType() {
        return type;
    }

    public boolean getWordListRequired() {
        return wordListRequired;
    }

    public boolean isGeneric() {
        return generic;
    }

    @Override
    public WordSlot copy() {
        return new WordSlot(this);
    }

    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder json = (JsonObjectBuilder) super.toJSON();
        json.putValue("type", Integer.valueOf(type));
        json.putValue("required", Boolean.valueOf(wordListRequired));
        json.putValue("generic", Boolean.valueOf(generic));
        return json;
    }

    /**
     * Reads what toJSON writes; only "id" is required: the type defaults to 0, the rebuild mode
     * to 2 (skip existing), and the slot neither requires a word list nor is generic.
     */
    public static WordSlot createFromJSON(JSONObject json) throws JSONException {
        WordSlot slot = new WordSlot(json.getString("id"), json.optInt("type", 0), json.optInt("rebuildmode", 2),
                json.optBoolean("required", false), json.optBoolean("generic", false));
        JSONArray words = json.optJSONArray("words");
        if (words != null) {
            for (int i = 0; i < words.length(); i++) {
                slot.addWord(Word.createFromJSON(words.getJSONObject(i)));
            }
        }
        return slot;
    }
}
