package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a language supported by the vocon recognizer.
 * 
 */
public class VoconLanguage implements JSONCompliant {
    /**
     * Name of the language found in vocon acoustic model.
     */
    public final String name;

    /**
     * Description of the language found in vocon acoustic model.
     */
    public final String description;

    /**
     * This constructor is package-private. createFromJSON hands out the existing entries of
     * VoconLanguages.ALL_LANGUAGES and never builds new ones.
     */
    VoconLanguage(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Returns the value of <code>this.description</code>
     */
    @Override
    public final String toString() {
        return this.description;
    }

    /**
     * Returns <code>true</code> if <code>other</code> is also a
     * <code>VoconLanguage</code> with the same <code>name</code> attribute.
     */
    @Override
    public final boolean equals(Object other) {
        // Equality depends on the name alone. Two languages with different descriptions are equal
        // if their names match.
        return other != null && other instanceof VoconLanguage &&
                ((VoconLanguage) other).name.equals(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        final JsonObjectBuilder json = new JsonObjectBuilder();
        // Only the name is written. The description comes back from the matching ALL_LANGUAGES
        // entry when the JSON is read.
        json.putValue("name", name);
        return json;
    }

    /**
     * Instantiate a new VoconLanguage from a JSONObject.
     * 
     * @param json
     *            object to copy data from
     * @return newly created VoconLanguage
     * @throws JSONException
     *             if data cannot be parsed from the JSONObject
     */
    public static VoconLanguage createFromJSON(JSONObject json) throws JSONException {
        final String name = json.getString("name");
        // Returns the shared instance from the list, so repeated reads of the same name give the
        // same object. An unknown name throws JSONException.
        for (VoconLanguage language : VoconLanguages.ALL_LANGUAGES) {
            if (language.name.equals(name)) {
                return language;
            }
        }

        throw new JSONException("Invalid language name: " + name);
    }
}
