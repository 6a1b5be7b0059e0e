package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.ObjectUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Words that comprise an Entry in an ElvisNbestList
 *
 */
public class ElvisNbestList$Entry$Word implements JSONCompliant {

    public final String wordSlot;
    public final String surfaceForm;
    public final String spokenForm;
    public final String fullPhrase;
    public final int[] wordIds;
    public final int phraseId;
    public final boolean isGenericSpeech;

    /**
     * Defaults to phrase id -1 and marks the word as generic speech.
     */
    ElvisNbestList$Entry$Word(String word, String surface, String phonetic, String phrase, int[] wordIds) {
        this(word, surface, phonetic, phrase, wordIds, -1, true);
    }

    ElvisNbestList$Entry$Word(String word, String surface, String phonetic, String phrase, int[] wordIds, int phraseId,
            boolean genericPhrase) {
        this.wordSlot = word;
        this.surfaceForm = surface;
        // An empty phonetic is stored as null, so "" and null spoken forms compare equal.
        this.spokenForm = (phonetic == null || phonetic.length() == 0) ? null : phonetic;
        this.fullPhrase = phrase;
        this.wordIds = wordIds;
        this.phraseId = phraseId;
        this.isGenericSpeech = genericPhrase;
    }

    /**
     * Converts this to a JSON-serialized object.
     * 
     * @return JSON-serialized object
     */
    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.putValue("slot", wordSlot);
        json.putValue("surface", surfaceForm);
        json.putValue("spoken", spokenForm);
        json.putValue("phrase", fullPhrase);
        json.putValue("generic", isGenericSpeech);
        json.putValue("phraseid", phraseId);
        // "wordids" is left out when empty; createFromJSON turns a missing key back into an empty
        // array.
        if (wordIds.length > 0) {
            JSONArray wordIdArr = new JSONArray();
            for (int i = 0; i < wordIds.length; i++) {
                wordIdArr.put(wordIds[i]);
            }
            json.putValue("wordids", wordIdArr);
        }
        return json;
    }

    /**
     * Creates a new object instance from the given JSON data.
     * 
     * @param json JSON-serialized object
     * @throws JSONException
     */
    public static ElvisNbestList$Entry$Word createFromJSON(JSONObject json) throws JSONException {
        // Local names differ from the keys, but the constructor's parameter order puts "surface"
        // into surfaceForm and "phrase" into fullPhrase, so each field round-trips.
        String word = json.getString("slot");
        String phrase = json.getString("surface");
        // Optional; an absent key gives null, the same as an empty spoken form.
        String phonetic = json.optString("spoken", null);
        String surface = json.getString("phrase");
        boolean isGenericSpeech = json.getBoolean("generic");
        int phraseId = json.getInt("phraseid");
        JSONArray wordIdArr = json.optJSONArray("wordids");

        int[] wordIds;
        if (wordIdArr != null) {
            wordIds = new int[wordIdArr.length()];
            for (int i = 0; i < wordIds.length; i++) {
                wordIds[i] = wordIdArr.getInt(i);
            }
        } else {
            wordIds = new int[0];
        }

        ElvisNbestList$Entry$Word word$entry = new ElvisNbestList$Entry$Word(word, phrase, phonetic, surface, wordIds,
                phraseId, isGenericSpeech);
        return word$entry;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fullPhrase == null) ? 0 : fullPhrase.hashCode());
        result = prime * result + (isGenericSpeech ? 1231 : 1237);
        result = prime * result + ((spokenForm == null) ? 0 : spokenForm.hashCode());
        result = prime * result + ((surfaceForm == null) ? 0 : surfaceForm.hashCode());
        result = prime * result + Arrays.hashCode(wordIds);
        result = prime * result + ((wordSlot == null) ? 0 : wordSlot.hashCode());
        result = prime * result + phraseId;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // Slots must match. Two generic-speech words in the same slot are equal whatever else
        // differs; otherwise the generic flag, phrase id, surface, spoken form, full phrase and
        // word ids must all match.
        boolean result = false;
        if (obj instanceof ElvisNbestList$Entry$Word) {
            ElvisNbestList$Entry$Word other = (ElvisNbestList$Entry$Word) obj;
            if (ObjectUtils.areEqual(wordSlot, other.wordSlot)) {
                if (this.isGenericSpeech == true && other.isGenericSpeech == true) {
                    result = true;
                } else if ((this.isGenericSpeech == other.isGenericSpeech) && (phraseId == other.phraseId)
                        && ObjectUtils.areEqual(surfaceForm, other.surfaceForm)
                        && ObjectUtils.areEqual(spokenForm, other.spokenForm)
                        && ObjectUtils.areEqual(fullPhrase, other.fullPhrase) && Arrays.equals(wordIds, other.wordIds)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * @return String containing the full phrase of this word, or "[?]" for generic speech.
     */
    @Override
    public final String toString() {
        return isGenericSpeech ? "[?]" : fullPhrase;
    }

}
