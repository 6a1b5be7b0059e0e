package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ElvisLanguage class represents the set of languages supported by Elvis.
 * <p>
 * Each has a short name and a longer description.
 *
 */
public class ElvisLanguage implements JSONCompliant {

    public final String name;
    public final String description;

    ElvisLanguage(String name, String desc) {
        this.name = name;
        this.description = desc;
    }

    /**
     * Returns the description of this language.
     * 
     * @return String containing the description of this language.
     */
    @Override
    public final String toString() {
        return description;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is by short name only; the description is ignored.
        return obj != null && (obj instanceof ElvisLanguage) && ((ElvisLanguage) obj).name.equals(this.name);
    }

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        // Only the name is written; createFromJSON recovers the description from the matching
        // known language.
        json.putValue("name", this.name);
        return json;
    }

    /**
     * Returns the shared instance from FileNameParts.ALL_LANGUAGES, not a new object; an unknown
     * name throws.
     */
    public static ElvisLanguage createFromJSON(JSONObject json) throws JSONException {
        String language = json.getString("name");
        for (ElvisLanguage l : FileNameParts.ALL_LANGUAGES) {
            if (l.name.equals(language)) {
                return l;
            }
        }
        throw new JSONException("Invalid language name: " + language);
    }
}
